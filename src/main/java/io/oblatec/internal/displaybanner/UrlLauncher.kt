/*
 * A memberless interface and its one implementation, also memberless.
 */
package io.oblatec.internal.displaybanner

interface UrlLauncher {
    class UrlLauncherImpl : UrlLauncher
}
