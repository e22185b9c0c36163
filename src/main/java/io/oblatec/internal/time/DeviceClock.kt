/*
 * A class with no members or constructor parameters.
 */
package io.oblatec.internal.time

class DeviceClock
