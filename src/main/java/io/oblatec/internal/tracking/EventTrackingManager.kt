package io.oblatec.internal.tracking

/** Handed in by the caller of DisplayBannerFactory.createDefault. */
interface EventTrackingManager
