package io.oblatec.internal.mediation

/** The mediation platform and adapter that load ads through this SDK, sent with each bid request. */
data class AdapterInfo(val mediationName: String, val mediationVersion: String, val adapterVersion: String)
