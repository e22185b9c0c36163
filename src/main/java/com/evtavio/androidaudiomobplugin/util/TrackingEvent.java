package com.evtavio.androidaudiomobplugin.util;

/**
 * Tracking events as Unity passes them by index to OpenMeasurement.recordEvent; the order is that index.
 */
public enum TrackingEvent {
    /**
     * Unity sends these by index, impression being 0 and click 9. New events go at the end only.
     */
    impression,
    start,
    firstQuartile,
    midpoint,
    thirdQuartile,
    finished,
    paused,
    resumed,
    skipped,
    click
}
