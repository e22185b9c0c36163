/*
 * A memberless factory interface; its implementation holds a logger, a device clock and the
 * resource, partner and verification providers.
 */
package io.oblatec.internal.omsdk

import io.oblatec.internal.logging.Logger
import io.oblatec.internal.time.DeviceClock

interface DisplayOmSdkFactory {
    class DisplayOmSdkFactoryImpl(
        private val logger: Logger,
        private val clock: DeviceClock,
        private val resources: ResourceProvider,
        private val partnerProvider: PartnerProvider,
        private val verificationProvider: VerificationProvider
    ) : DisplayOmSdkFactory
}
