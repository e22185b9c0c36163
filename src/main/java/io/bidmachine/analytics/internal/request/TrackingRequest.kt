/*
 * Builds a two-part Payload for one placement by querying a Transport with a Batch.Message picked
 * for the configured version. Each part first resolves its message once, guarded by an
 * AtomicBoolean, and then calls load and request on the transport. The id lists from both returned
 * Bundles are merged, and if any ids come back, a requestWith call fetches the extra fill list.
 * Bundle contents change at the 7.1.0, 8.0.0 and 8.1.0 thresholds. toPayload drives the whole
 * path, and later calls reuse the resolved messages.
 */
package io.bidmachine.analytics.internal.request

import android.os.Bundle
import io.bidmachine.analytics.internal.request.Transport.Batch
import io.bidmachine.analytics.internal.request.Transport.Batch.MessageFactory
import io.bidmachine.analytics.internal.version.Version
import java.util.concurrent.atomic.AtomicBoolean

class TrackingRequest(
    private val transport: Transport,
    private val placement: String,
    private val version: Version,
    private val sessionId: String,
    private val timestamp: Long,
) {

    /**
     * Each flag lets its resolve body run at most once per instance. It stays set even if that run
     * threw, so a failed resolution is never retried.
     */
    private val primaryStarted = AtomicBoolean(false)
    private val secondaryStarted = AtomicBoolean(false)

    /**
     * Null means no message matched or resolution failed. The matching build method then returns
     * an empty PayloadPart without calling the transport.
     */
    private var primaryMessage: Batch.Message? = null
    private var secondaryMessage: Batch.Message? = null

    /**
     * Kotlin evaluates arguments in order, so the primary part, with all its transport calls, is
     * built before the secondary part. Transport calls repeat on every toPayload call; only
     * message resolution is cached.
     */
    fun toPayload(): Payload {
        return Payload(
            version = version.toString(),
            primary = buildPrimaryPayload(),
            secondary = buildSecondaryPayload(),
        )
    }

    /**
     * From 8.1.0 on, the version and up to two lower supported versions are tried, and the first
     * message the transport compares equal wins. For example, 8.2.1 tries 8.2.1, 8.2.0 and 8.1.0.
     * Below 8.1.0 only the exact version's message is checked. Exceptions are caught, and the
     * caller ignores the Result.
     */
    private fun resolvePrimary(): Result<Unit> = runCatching {
        if (primaryStarted.compareAndSet(false, true)) {
            primaryMessage = if (version >= Keys.version8_1_0) {
                collectVersionChain(version).firstOrNull(::matchesPrimary)
            } else {
                MessageFactory.forVersion(version).takeIf(::matchesPrimary)
            }
        }
    }

    private fun buildPrimaryPayload(): Payload.PayloadPart {
        resolvePrimary()
        val candidate = primaryMessage ?: return Payload.PayloadPart()
        return buildPayload(
            loadBundle = { loadPrimary(candidate) },
            requestBundle = { requestPrimary(candidate) },
            fillBundle = { bundle -> loadPrimaryWith(candidate, bundle) }
        )
    }

    private fun buildSecondaryPayload(): Payload.PayloadPart {
        resolveSecondary()
        val candidate = secondaryMessage ?: return Payload.PayloadPart()
        return buildPayload(
            loadBundle = { loadSecondary(candidate) },
            requestBundle = { requestSecondary(candidate) },
            fillBundle = { bundle -> loadSecondaryWith(candidate, bundle) }
        )
    }

    private fun resolveSecondary(): Result<Unit> = runCatching {
        if (secondaryStarted.compareAndSet(false, true)) {
            secondaryMessage = if (version >= Keys.version8_1_0) {
                collectVersionChain(version).firstOrNull(::matchesSecondary)
            } else {
                MessageFactory.forVersion(version).takeIf(::matchesSecondary)
            }
        }
    }

    /**
     * A message matches only when transport.compare returns 0 for this placement and the primary
     * type key.
     */
    private fun matchesPrimary(message: Batch.Message): Boolean {
        return transport.compare(message, placement, primaryTypeKey) == 0
    }

    private fun matchesSecondary(message: Batch.Message): Boolean {
        return transport.compare(message, placement, secondaryTypeKey) == 0
    }

    private fun requestPrimary(message: Batch.Message): Bundle? {
        // From 8.0.0 the request step is skipped, so the part's fill list stays empty and ids come
        // only from the load response.
        if (version >= Keys.version8_0_0) return null
        return transport.request(
            message = message,
            placement = placement,
            type = primaryTypeKey,
            bundle = buildBaseBundle(),
        )
    }

    private fun requestSecondary(message: Batch.Message): Bundle? {
        if (version >= Keys.version8_0_0) return null
        return transport.request(
            message = message,
            placement = placement,
            type = secondaryTypeKey,
            bundle = buildBaseBundle(),
        )
    }

    /**
     * The source list comes from the load response, the fill list from the request response, and
     * ext from the follow-up fill call. For example, load ids [a, b] and request ids [b, c] give
     * ids {a, b, c}, which are sent through fillBundle.
     */
    private fun buildPayload(
        loadBundle: () -> Bundle?,
        requestBundle: () -> Bundle?,
        fillBundle: (Bundle?) -> Bundle?,
    ): Payload.PayloadPart {
        val loadExtras = loadBundle()
        val requestExtras = requestBundle()
        val fromLoad = loadExtras.readIds()
        val fromRequest = requestExtras.readIds()
        // toSet drops duplicates and keeps first-seen order, with load ids ahead of request ids.
        val ids = (fromLoad + fromRequest).toSet()
        val payload = Payload.PayloadPart().copy(
            source = loadExtras.readList(),
            fill = requestExtras.readList(),
        )
        // fillBundle is only invoked when at least one id was returned; otherwise ext stays at its
        // default.
        return if (ids.isNotEmpty()) {
            val fill = fillBundle(buildIdBundle(ids))
            payload.copy(ext = fill.readFillList())
        } else {
            payload
        }
    }

    /**
     * Requests the timestamp only from 7.1.0 on; the session id and flag are always present.
     */
    private fun buildBaseBundle() = Bundle().apply {
        if (version >= Keys.version7_1_0) {
            putLong(timestampKey, timestamp)
        }
        putString(idKey, sessionId)
        putBoolean(flagKey, true)
    }

    /**
     * The ids are copied into an ArrayList because putStringArrayList takes that type.
     */
    private fun buildIdBundle(ids: Collection<String>) = Bundle().apply {
        putStringArrayList(idListKey, ArrayList(ids))
        putString(idKey, sessionId)
        putBoolean(flagKey, true)
    }

    private fun loadPrimary(message: Batch.Message): Bundle? {
        return transport.load(
            message = message,
            placement = placement,
            type = primaryTypeKey,
            bundle = buildBaseBundle(),
        )
    }

    /**
     * The collected-id bundle goes in as the request, and the version-dependent bundle goes in as
     * the parameters.
     */
    private fun loadPrimaryWith(message: Batch.Message, bundle: Bundle?): Bundle? {
        return transport.requestWith(
            message = message,
            placement = placement,
            type = primaryTypeKey,
            request = bundle,
            bundle = buildVersionBundle(primaryTypeKey),
        )
    }

    private fun loadSecondary(message: Batch.Message): Bundle? {
        return transport.load(
            message = message,
            placement = placement,
            type = secondaryTypeKey,
            bundle = buildBaseBundle(),
        )
    }

    private fun loadSecondaryWith(message: Batch.Message, bundle: Bundle?): Bundle? {
        return transport.requestWith(
            message = message,
            placement = placement,
            type = secondaryTypeKey,
            request = bundle,
            bundle = buildVersionBundle(secondaryTypeKey),
        )
    }

    /**
     * A null bundle or a nonzero status yields an empty list. Bundle.getInt returns 0 when the key
     * is absent, so a missing status counts as success. The two readers below follow the same rule
     * for other keys.
     */
    private fun Bundle?.readIds() =
        this?.run {
            if (getInt(statusKey) == 0) {
                getStringArrayList(idsKey) ?: emptyList()
            } else {
                emptyList()
            }
        } ?: emptyList()

    private fun Bundle?.readFillList() =
        this?.run {
            if (getInt(statusKey) == 0) {
                getStringArrayList(fillListKey) ?: emptyList()
            } else {
                emptyList()
            }
        } ?: emptyList()

    private fun Bundle?.readList() =
        this?.run {
            if (getInt(statusKey) == 0) {
                getStringArrayList(listKey) ?: emptyList()
            } else {
                emptyList()
            }
        } ?: emptyList()

    /**
     * For example, 8.0.0 gets the primary ids, the version flag, the sources, the timestamp and
     * the secondary flag, but not the secondary ids. 7.1.0 gets only the timestamp plus the common
     * keys. Older versions get only the common keys.
     */
    private fun buildVersionBundle(type: String): Bundle = Bundle().apply {
        if (version >= Keys.version8_0_0) {
            putStringArrayList(primaryIdsKey, arrayListOf(type))
            if (version >= Keys.version8_1_0) {
                putStringArrayList(secondaryIdsKey, arrayListOf(type))
            }
            putBoolean(versionFlagKey, true)
            putStringArrayList(sourcesKey, arrayListOf(primaryTypeKey, secondaryTypeKey))
        }
        if (version >= Keys.version7_1_0) {
            putLong(timestampKey, timestamp)
        }
        putString(idKey, sessionId)
        putString(typeKey, typeValue)
        putBoolean(flagKey, true)
        if (version >= Keys.version8_0_0) {
            putBoolean(secondaryFlagKey, true)
        }
    }

    // The given version followed by up to two lower supported versions, each mapped to its message.
    private fun collectVersionChain(element: Version): List<Batch.Message> {
        // For example, 8.1.0 yields 8.1.0, 8.0.0 and 7.1.1. Near the bottom of the list the chain
        // is shorter: 5.1.0 yields only 5.1.0 and 5.0.0.
        val collected = buildList {
            add(element)
            var value: Version? = element
            repeat(2) {
                // Once value is null, lowerVersion keeps returning null, so later iterations add
                // nothing.
                value = lowerVersion(value)
                if (value != null) {
                    add(value!!)
                }
            }
        }
        return collected.map(MessageFactory::forVersion)
    }

    /**
     * The keys are fixed strings shared by every request built here.
     */
    companion object Keys {
        val primaryTypeKey by lazy { "init_start" }
        val secondaryTypeKey by lazy { "init_sdk" }
        val statusKey by lazy { "status_rsp" }
        val idsKey by lazy { "id_list_b" }
        val listKey by lazy { "id_list" }
        val fillListKey by lazy { "id_fill_list" }
        val primaryIdsKey by lazy { "pr_ids" }
        val secondaryIdsKey by lazy { "sec_ids" }
        val versionFlagKey by lazy { "isn_token" }
        val sourcesKey by lazy { "sources" }
        val timestampKey by lazy { "timestamp" }
        val idKey by lazy { "init_manual_n" }
        val flagKey by lazy { "init_manual" }
        val secondaryFlagKey by lazy { "secondary_flag" }
        val idListKey by lazy { "isn_list" }
        val typeKey by lazy { "type" }
        val typeValue by lazy { "load_start" }

        val version5_0_0 = Version(5, 0, 0)
        val version5_1_0 = Version(5, 1, 0)
        val version5_2_0 = Version(5, 2, 0)
        val version5_2_1 = Version(5, 2, 1)
        val version6_0_0 = Version(6, 0, 0)
        val version6_0_1 = Version(6, 0, 1)
        val version6_1_0 = Version(6, 1, 0)
        val version6_2_0 = Version(6, 2, 0)
        val version6_2_1 = Version(6, 2, 1)
        val version7_0_0 = Version(7, 0, 0)
        val version7_1_0 = Version(7, 1, 0)
        val version7_1_1 = Version(7, 1, 1)
        val version8_0_0 = Version(8, 0, 0)
        val version8_1_0 = Version(8, 1, 0)
        val version8_2_0 = Version(8, 2, 0)
        val version8_2_1 = Version(8, 2, 1)
        val version8_3_0 = Version(8, 3, 0)
        val version9_0_0 = Version(9, 0, 0)

        /**
         * The list must stay in ascending order, because lowerVersion scans it in reverse and
         * takes the first smaller entry.
         */
        val supportedVersions = listOf(
            version5_0_0,
            version5_1_0,
            version5_2_0,
            version5_2_1,
            version6_0_0,
            version6_0_1,
            version6_1_0,
            version6_2_0,
            version6_2_1,
            version7_0_0,
            version7_1_0,
            version7_1_1,
            version8_0_0,
            version8_1_0,
            version8_2_0,
            version8_2_1,
            version8_3_0,
            version9_0_0,
        )

        fun lowerVersion(from: Version?): Version? {
            return if (from != null) {
                // Returns the largest supported version strictly below from, which need not itself
                // be in the list. For example, 8.1.5 gives 8.1.0, and 5.0.0 or anything lower
                // gives null.
                supportedVersions.asReversed().firstOrNull {
                    it < from
                }
            } else {
                null
            }
        }
    }

}
