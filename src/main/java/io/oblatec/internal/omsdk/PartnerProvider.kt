/*
 * A memberless partner provider; its implementation holds resources and a logger.
 */
package io.oblatec.internal.omsdk

import io.oblatec.internal.logging.Logger

interface PartnerProvider {
    class OmSdkPartnerProvider(private val resources: ResourceProvider, private val logger: Logger) : PartnerProvider
}
