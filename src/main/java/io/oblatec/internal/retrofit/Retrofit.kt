package io.oblatec.internal.retrofit

/**
 * The SDK's name for the served Retrofit (retrofit2). A type alias can't reach the nested Builder, so this
 * object hands out retrofit2's own builder, and what it builds is a retrofit2.Retrofit.
 */
object Retrofit {
    fun Builder(): retrofit2.Retrofit.Builder = retrofit2.Retrofit.Builder()
}
