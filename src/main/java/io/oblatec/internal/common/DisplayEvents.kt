/*
 * A namespace for display events; DisplayEventListener declares no members.
 */
package io.oblatec.internal.common

object DisplayEvents {
    class DisplayEventListener
}
