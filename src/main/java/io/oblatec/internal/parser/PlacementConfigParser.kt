/*
 * Turns a bid response's headers into a PlacementConfig, and fails when the refresh-interval
 * header is absent or not an integer.
 */
package io.oblatec.internal.parser

import io.oblatec.internal.config.PlacementConfig
import io.oblatec.internal.result.Failure
import io.oblatec.internal.result.Result2
import io.oblatec.internal.result.Success
import okhttp3.Headers

interface PlacementConfigParser {
    fun parse(headers: Headers): Result2<PlacementConfig, IllegalArgumentException>

    class PlacementConfigParserImpl : PlacementConfigParser {
        override fun parse(headers: Headers): Result2<PlacementConfig, IllegalArgumentException> {
            // Header lookup ignores case. A missing header and a non-integer both give null: "30"
            // gives 30 and "-5" gives -5, while "30s" or a value past Int.MAX_VALUE fails.
            val refreshInterval = headers[REFRESH_INTERVAL_HEADER]?.toIntOrNull()
                ?: return Failure(IllegalArgumentException("no valid $REFRESH_INTERVAL_HEADER header"))
            return Success(PlacementConfig(refreshInterval))
        }
    }

    companion object {
        const val REFRESH_INTERVAL_HEADER = "X-Placement-Refresh-Interval"
    }
}
