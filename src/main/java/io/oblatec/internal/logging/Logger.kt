/*
 * A memberless logging interface with a single shared object implementation.
 */
package io.oblatec.internal.logging

interface Logger

object LoggerImpl : Logger
