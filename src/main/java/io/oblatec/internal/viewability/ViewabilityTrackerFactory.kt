/*
 * Declares a factory interface with a nested implementation that adds no members.
 */
package io.oblatec.internal.viewability

interface ViewabilityTrackerFactory {
    class ViewabilityTrackerFactoryImpl : ViewabilityTrackerFactory
}
