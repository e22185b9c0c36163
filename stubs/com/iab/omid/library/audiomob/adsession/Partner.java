/* STAND-IN (stubs/) for the OM SDK partner build com.iab.omid.library.audiomob: the measuring partner. */
package com.iab.omid.library.audiomob.adsession;

public final class Partner {

    public final String name;
    public final String version;

    private Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }

    /**
     * Unchecked here; the OM SDK throws on an empty name or version.
     */
    public static Partner createPartner(String name, String version) {
        return new Partner(name, version);
    }
}
