/* STAND-IN (stubs/) for the OM SDK partner build com.iab.omid.library.audiomob: what an ad session measures. */
package com.iab.omid.library.audiomob.adsession;

public enum CreativeType {
    AUDIO,
    HTML_DISPLAY,
    NATIVE_DISPLAY,
    VIDEO
}
