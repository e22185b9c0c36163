package io.adn.sdk.publisher

/** What a publisher is told about a shown ad. */
public data class AdnAdInfo(
    val id: String,
    val creativeId: String,
    val campaignId: String,
    val price: Double,
)
