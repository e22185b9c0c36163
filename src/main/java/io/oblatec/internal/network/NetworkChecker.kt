package io.oblatec.internal.network

/** Handed in by the caller of DisplayBannerFactory.createDefault. */
interface NetworkChecker
