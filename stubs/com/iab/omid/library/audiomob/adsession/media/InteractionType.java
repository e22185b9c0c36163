/* STAND-IN (stubs/) for the OM SDK partner build com.iab.omid.library.audiomob: a user's interaction with an ad. */
package com.iab.omid.library.audiomob.adsession.media;

public enum InteractionType {
    CLICK
}
