package io.oblatec.internal.error

sealed class AdError {
    class Unknown : AdError() {
        /**
         * A plain class prints with its hash, so the bare name is given instead.
         */
        override fun toString() = "Unknown"
    }

    /** The bid request got no ad: the HTTP status or the I/O failure. */
    data class RequestFailed(val reason: String) : AdError()
}
