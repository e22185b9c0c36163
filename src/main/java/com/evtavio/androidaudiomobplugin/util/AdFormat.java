package com.evtavio.androidaudiomobplugin.util;

/**
 * Ad formats as Unity passes them by index (offsetSkippable) to OpenMeasurement.startMeasurement.
 */
public enum AdFormat {
    /**
     * Ordinal 0 is nonSkippable and 1 is skippable. Unity sends these indices, so reordering
     * changes what it means.
     */
    nonSkippable,
    skippable
}
