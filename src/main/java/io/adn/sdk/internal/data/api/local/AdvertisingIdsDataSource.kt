package io.adn.sdk.internal.data.api.local

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.appset.AppSet
import io.adn.sdk.internal.common.utils.await
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Either id may be null on its own when that lookup fails.
 */
internal data class AdvertisingInfo(val advertisingId: String?, val appSetId: String?)

internal interface AdvertisingIdsDataSource {
    /** The device's advertising id and app set id; each null where the device has none, null when it has neither. */
    suspend fun getAdvertisingInfo(): AdvertisingInfo?
}

/** Asks Google Play services for the ids. */
internal class AdvertisingIdsDataSourceImpl(private val context: Context) : AdvertisingIdsDataSource {
    override suspend fun getAdvertisingInfo(): AdvertisingInfo? {
        // The advertising id client blocks and must not run on the main thread.
        val advertisingId = withContext(Dispatchers.IO) {
            // Any failure becomes null, so one missing id does not stop the other lookup.
            runCatching { AdvertisingIdClient.getAdvertisingIdInfo(context).id }.getOrNull()
        }
        // This runs on the caller's dispatcher. await suspends until the Play services task
        // completes and rethrows its failure, which runCatching turns into null.
        val appSetId = runCatching { AppSet.getClient(context).appSetIdInfo.await().id }.getOrNull()
        // Null only when both ids are missing; one id alone still gives an AdvertisingInfo.
        return if (advertisingId == null && appSetId == null) null else AdvertisingInfo(advertisingId, appSetId)
    }
}
