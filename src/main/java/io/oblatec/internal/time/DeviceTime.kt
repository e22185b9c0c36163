/*
 * Gives wall-clock milliseconds, which jump if the device clock is changed.
 */
package io.oblatec.internal.time

object DeviceTime {
    fun getDeviceTime(): Long = System.currentTimeMillis()
}
