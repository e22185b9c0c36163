/*
 * A memberless verification provider; its implementation holds only a logger.
 */
package io.oblatec.internal.omsdk

import io.oblatec.internal.logging.Logger

interface VerificationProvider {
    class OmSdkVerificationProvider(private val logger: Logger) : VerificationProvider
}
