/*
 * Holds an event-tracking manager, a config manager and a clock function; it declares no methods.
 */
package io.oblatec.internal.displaybanner

import io.oblatec.internal.config.ConfigManager
import io.oblatec.internal.tracking.EventTrackingManager

class EventTracker(
    private val eventTrackingManager: EventTrackingManager,
    private val configManager: ConfigManager,
    private val clock: () -> Long
)
