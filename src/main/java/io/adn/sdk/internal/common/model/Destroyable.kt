package io.adn.sdk.internal.common.model

/** Something that holds resources until it is destroyed. */
internal interface Destroyable {
    /**
     * After destroy the object's resources are released, so callers should not use it again.
     */
    fun destroy()
}
