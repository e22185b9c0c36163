package com.evtavio.androidaudiomobplugin.util;

/**
 * One verification vendor's script, registered for the next audio session.
 */
public class VerificationNode {

    /**
     * Package-private so AdSessionFactory reads them directly. None are checked for null here.
     */
    final String vendorKey;
    final String javaScriptResourceURL;
    final String verificationParameters;

    public VerificationNode(String vendorKey, String javaScriptResourceURL, String verificationParameters) {
        this.vendorKey = vendorKey;
        this.javaScriptResourceURL = javaScriptResourceURL;
        this.verificationParameters = verificationParameters;
    }
}
