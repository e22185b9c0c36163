/*
 * Sends an init request built from privacy, app, system and advertising data to a remote endpoint
 * and caches the reply. refreshInitConfig reads the saved privacy info, picks the URL, builds the
 * request and saves the response. Device details and advertising identifiers go into the request
 * only when the user has consented and has not opted out of sale. Privacy is read with
 * getPrivacyInfo rather than fetched, so the request reflects whatever a previous fetch saved.
 */
package io.adn.sdk.internal.data.repository

import io.adn.sdk.internal.data.api.local.AdvertisingIdsDataSource
import io.adn.sdk.internal.data.api.local.AppInfoDataSource
import io.adn.sdk.internal.data.api.local.RemoteInitConfigCacheDataSource
import io.adn.sdk.internal.data.api.local.SystemInfoDataSource
import io.adn.sdk.internal.data.api.remote.RemoteDataSource
import io.adn.sdk.internal.data.dto.RemoteInitConfigRequest
import io.adn.sdk.internal.domain.model.privacy.PrivacyInfo
import io.adn.sdk.internal.domain.repository.PrivacyRepository
import io.adn.sdk.internal.domain.repository.RemoteInitConfigRepository

private const val REMOTE_CONFIG_URL = "https://sdk-remote-config.example/v1/init"

/**
 * Sent unchanged in both request variants.
 */
private const val sdkContractVersion = "4.29.1"

internal class RemoteInitConfigRepositoryImpl(
    private val remoteDataSource: RemoteDataSource,
    private val cacheDataSource: RemoteInitConfigCacheDataSource,
    private val appInfoDataSource: AppInfoDataSource,
    private val systemInfoDataSource: SystemInfoDataSource,
    private val advertisingIdsDataSource: AdvertisingIdsDataSource,
    private val privacyRepository: PrivacyRepository,
) : RemoteInitConfigRepository {

    override suspend fun refreshInitConfig() {
        // Reads the saved state and does not re-derive it from the TCF mode or the consent
        // strings.
        val privacyInfo = privacyRepository.getPrivacyInfo()
        // The system property points the request elsewhere (a local stand-in in tests and examples).
        val url = System.getProperty("io.adn.sdk.remoteConfigUrl") ?: REMOTE_CONFIG_URL
        val requestBody = createRemoteInitConfigRequest(privacyInfo)
        // If this call throws, save is never reached.
        val response = remoteDataSource.fetchRemoteInitConfig(url, requestBody)
        cacheDataSource.save(response)
    }

    private suspend fun createRemoteInitConfigRequest(privacyInfo: PrivacyInfo): RemoteInitConfigRequest {
        val hasUserConsent = privacyInfo.hasUserConsent
        val doNotSell = privacyInfo.doNotSell
        val bundleId = appInfoDataSource.getAppBundleId()
        val sdkAppVersion = appInfoDataSource.getAppVersion()
        // A single negative signal picks the reduced request. For example, consent true with
        // doNotSell true still yields WithoutConsent.
        return if (!hasUserConsent || doNotSell) {
            RemoteInitConfigRequest.WithoutConsent(
                bundleId = bundleId,
                sdkContractVersion = sdkContractVersion,
                sdkAppVersion = sdkAppVersion,
                platform = "android",
                hasUserConsent = hasUserConsent,
                doNotSell = doNotSell,
            )
        } else {
            // Advertising info is looked up only in the consent branch. When it is null, both
            // advertisingId and appSetId are sent as null.
            val adsInfo = advertisingIdsDataSource.getAdvertisingInfo()
            RemoteInitConfigRequest.WithConsent(
                bundleId = bundleId,
                sdkContractVersion = sdkContractVersion,
                sdkAppVersion = sdkAppVersion,
                platform = "android",
                hasUserConsent = hasUserConsent,
                doNotSell = doNotSell,
                osVersion = systemInfoDataSource.getOsVersion(),
                manufacturer = systemInfoDataSource.getManufacturer(),
                model = systemInfoDataSource.getModel(),
                advertisingId = adsInfo?.advertisingId,
                appSetId = adsInfo?.appSetId,
            )
        }
    }
}
