/*
 * Supplies a Retrofit converter factory that handles only String types, so a String request body
 * and a String response pass through as plain text.
 */
package io.oblatec.internal.converter

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Converter
import retrofit2.Retrofit
import java.lang.reflect.Type

object ConverterFactories {
    private val JSON = "application/json; charset=utf-8".toMediaType()

    /** Sends String bodies as JSON text and reads response bodies as Strings. */
    fun create(): Converter.Factory =
        object : Converter.Factory() {
            // For any type other than String this returns null, so Retrofit asks the next
            // registered factory; a String is encoded with the JSON media type.
            override fun requestBodyConverter(
                type: Type,
                parameterAnnotations: Array<out Annotation>,
                methodAnnotations: Array<out Annotation>,
                retrofit: Retrofit
            ): Converter<*, RequestBody>? =
                if (type == String::class.java) Converter<String, RequestBody> { it.toRequestBody(JSON) } else null

            // string() reads the whole body into memory in one go.
            override fun responseBodyConverter(
                type: Type,
                annotations: Array<out Annotation>,
                retrofit: Retrofit
            ): Converter<ResponseBody, *>? =
                if (type == String::class.java) Converter<ResponseBody, String> { it.string() } else null
        }
}
