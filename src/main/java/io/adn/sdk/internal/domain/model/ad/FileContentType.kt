/*
 * Kind of content a loaded ad file holds, currently only video.
 */
package io.adn.sdk.internal.domain.model.ad

public enum class FileContentType {
    Video,
}
