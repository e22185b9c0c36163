package io.oblatec.internal.session

/** Handed in by the caller of DisplayBannerFactory.createDefault. */
interface SessionManager
