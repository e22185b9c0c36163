/* STAND-IN (stubs/) for the OM SDK partner build com.iab.omid.library.audiomob: where an ad plays. */
package com.iab.omid.library.audiomob.adsession.media;

public enum Position {
    STANDALONE
}
