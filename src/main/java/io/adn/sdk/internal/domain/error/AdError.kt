package io.adn.sdk.internal.domain.error

/** Why an ad or one of its assets failed. */
public sealed class AdError {
    /**
     * Data objects print their name, which AdException uses as its default message.
     */
    public data object AssetPreloadError : AdError()

    public data object HttpRequestError : AdError()

    public data object AssetRenderingError : AdError()
}
