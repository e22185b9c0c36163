package io.oblatec.internal.metadata

/** Handed in by the caller of DisplayBannerFactory.createDefault. */
interface ClientMetadata
