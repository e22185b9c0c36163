package com.evtavio.androidaudiomobplugin.util;

/**
 * Measurement types as Unity passes them by ordinal to OpenMeasurement.startMeasurement: audio gets a native
 * audio session, display a web display session.
 */
public enum VerificationType {
    /**
     * Ordinal 0 is audio and 1 is display, as Unity sends them. Reordering swaps the session type.
     */
    audio,
    display
}
