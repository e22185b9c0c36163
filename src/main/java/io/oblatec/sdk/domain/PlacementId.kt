/*
 * Wraps a placement identifier string in a data class, so equality goes by the string.
 */
package io.oblatec.sdk.domain

data class PlacementId(val value: String)
