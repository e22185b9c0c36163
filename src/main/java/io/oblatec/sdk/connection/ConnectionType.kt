/*
 * Enumerates connection types, of which only the disconnected state is declared.
 */
package io.oblatec.sdk.connection

enum class ConnectionType { DISCONNECTED }
