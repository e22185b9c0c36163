/*
 * A memberless resource provider; its implementation holds an Android Context.
 */
package io.oblatec.internal.omsdk

import android.content.Context

interface ResourceProvider {
    class OmSdkResources(private val context: Context) : ResourceProvider
}
