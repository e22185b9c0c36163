/*
 * A memberless interface whose implementation holds the session manager and personal info it is
 * built with.
 */
package io.oblatec.internal.mapping

import io.oblatec.internal.privacy.PersonalInfo
import io.oblatec.internal.session.SessionManager

interface DisplayBannerTrackingMapper {
    class DisplayBannerTrackingMapperImpl(
        private val sessionManager: SessionManager,
        private val personalInfo: PersonalInfo
    ) : DisplayBannerTrackingMapper
}
