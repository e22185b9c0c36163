package io.adn.sdk.publisher

/**
 * The player of a native video: the platform player for a local file (Default; ExoPlayer otherwise), or
 * ExoPlayer, one kept and reused across views when useSharedPlayer is set, drawing on a TextureView when
 * useTextureSurface is set.
 */
public sealed class AdnNativePlayerEngine {
    public data object Default : AdnNativePlayerEngine()

    /**
     * Both flags default to false: a player per view, not drawing on a TextureView.
     */
    public data class Exo(
        val useSharedPlayer: Boolean = false,
        val useTextureSurface: Boolean = false,
    ) : AdnNativePlayerEngine()
}
