package io.oblatec.internal.privacy

/** Handed in by the caller of DisplayBannerFactory.createDefault. */
interface PersonalInfo
