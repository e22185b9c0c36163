package io.bidmachine.analytics.internal.request

/** The tracking payload: the version's text and the primary and secondary parts. */
data class Payload(
    val version: String,
    val primary: PayloadPart,
    val secondary: PayloadPart,
) {
    /**
     * Every list defaults to empty, so a part may be built leaving any of them out.
     */
    data class PayloadPart(
        val source: List<String> = emptyList(),
        val fill: List<String> = emptyList(),
        val ext: List<String> = emptyList(),
    )
}
