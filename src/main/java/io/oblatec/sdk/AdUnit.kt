/*
 * Declares an ad unit interface whose request type enum has one value.
 */
package io.oblatec.sdk

interface AdUnit {
    enum class RequestType { STANDARD }
}
