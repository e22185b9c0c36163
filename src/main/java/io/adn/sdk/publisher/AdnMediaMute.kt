package io.adn.sdk.publisher

/** Whether a native video starts muted: as the ad says (Default), or as the publisher sets it. */
public sealed class AdnMediaMute {
    public data object Default : AdnMediaMute()

    /**
     * Replaces the ad's own mute state with isMuted.
     */
    public data class Custom(val isMuted: Boolean) : AdnMediaMute()
}
