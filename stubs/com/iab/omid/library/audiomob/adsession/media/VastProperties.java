/* STAND-IN (stubs/) for the OM SDK partner build com.iab.omid.library.audiomob: the VAST properties of a loaded ad. */
package com.iab.omid.library.audiomob.adsession.media;

public final class VastProperties {

    public final boolean skippable;
    public final float skipOffset;
    public final boolean autoPlay;
    public final Position position;

    private VastProperties(boolean skippable, float skipOffset, boolean autoPlay, Position position) {
        this.skippable = skippable;
        this.skipOffset = skipOffset;
        this.autoPlay = autoPlay;
        this.position = position;
    }

    public static VastProperties createVastPropertiesForSkippableMedia(float skipOffset, boolean autoPlay, Position position) {
        return new VastProperties(true, skipOffset, autoPlay, position);
    }

    public static VastProperties createVastPropertiesForNonSkippableMedia(boolean autoPlay, Position position) {
        return new VastProperties(false, 0, autoPlay, position);
    }

    @Override
    public String toString() {
        return (skippable ? "skippable after " + skipOffset : "nonSkippable") + ", autoPlay " + autoPlay + ", " + position;
    }
}
