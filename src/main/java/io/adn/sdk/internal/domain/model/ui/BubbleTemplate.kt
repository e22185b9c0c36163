/*
 * The two layout templates a click-through bubble can use.
 */
package io.adn.sdk.internal.domain.model.ui

enum class BubbleTemplate { Card, Pill }
