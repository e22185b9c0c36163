/*
 * Declares a tracker interface whose nested implementation holds a factory.
 */
package io.oblatec.internal.viewability

interface ViewabilityTracker {
    class ViewabilityTrackerImpl(private val viewabilityTrackerFactory: ViewabilityTrackerFactory) : ViewabilityTracker
}
