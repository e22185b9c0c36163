package io.adn.sdk.internal.domain.model.ad

/** Where playback stands, in milliseconds; duration is 0 while the player doesn't know it yet. */
internal data class PlaybackProgress(
    val currentPosition: Long,
    val duration: Long,
) {
    /** The last progress mark passed: -1 before playback moves, 0 (start) once it has, 1 to 3 the quartiles, 4 the end. */
    val reachedMark: Int
        get() = if (currentPosition <= 0 || duration <= 0) -1 else (currentPosition * 4 / duration).toInt().coerceAtMost(4)
}
