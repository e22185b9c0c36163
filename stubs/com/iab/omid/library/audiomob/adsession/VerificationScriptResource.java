/* STAND-IN (stubs/) for the OM SDK partner build com.iab.omid.library.audiomob: one verification script. */
package com.iab.omid.library.audiomob.adsession;

public final class VerificationScriptResource {

    public final String vendorKey;
    public final String resourceUrl;
    public final String verificationParameters;

    private VerificationScriptResource(String vendorKey, String resourceUrl, String verificationParameters) {
        this.vendorKey = vendorKey;
        this.resourceUrl = resourceUrl;
        this.verificationParameters = verificationParameters;
    }

    /**
     * No argument is checked here, while the OM SDK throws on an empty vendor key or empty
     * parameters.
     */
    public static VerificationScriptResource createVerificationScriptResourceWithParameters(
            String vendorKey, String resourceUrl, String verificationParameters) {
        return new VerificationScriptResource(vendorKey, resourceUrl, verificationParameters);
    }

    @Override
    public String toString() {
        return vendorKey + " " + resourceUrl + " (" + verificationParameters + ")";
    }
}
