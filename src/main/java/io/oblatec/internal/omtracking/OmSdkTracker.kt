/*
 * A memberless tracker interface; its implementation holds the display OM SDK factory and a
 * logger.
 */
package io.oblatec.internal.omtracking

import io.oblatec.internal.logging.Logger
import io.oblatec.internal.omsdk.DisplayOmSdkFactory

interface OmSdkTracker {
    class OmSdkTrackerImpl(
        private val displayOmSdkFactory: DisplayOmSdkFactory,
        private val logger: Logger
    ) : OmSdkTracker
}
