/*
 * Parses a JSON literal, reads its top-level fields through the nullable getter extensions and
 * converts the nested "signals" object into a protobuf Struct with toProtobufStruct. The Struct
 * goes into an AnalyticsData message built with the analyticsData block. That message's bytes,
 * together with the errors, form a ProtoConversionResult, which is printed as hex and parsed back.
 * One errors list is passed to every getter and to toProtobufStruct, and that same list goes into
 * the result.
 */
package adn.analytics

import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Example (not a test): reads a JSON payload, builds AnalyticsData through the DSL and serializes it. */
@RunWith(RobolectricTestRunner::class)
class AnalyticsExample {

  @Test
  fun run() {
    val json = JSONObject(
      """{"placement":"rewarded","impressions":"12","revenue":0.42,"installTime":1700000000000,"session":null,
         "signals":{"battery":0.8,"charging":true,"audio":{"volume":7,"muted":null},"tags":["music","outdoor"]}}"""
    )
    val errors = mutableListOf<String>()
    println("placement -> " + json.getStringOrNullWithError("placement", errors))
    // "impressions" holds the string "12" rather than a number, and "session" holds JSON null, so
    // these calls show how the getters handle a mistyped value and a null.
    println("impressions -> " + json.getIntOrNullWithError("impressions", errors))
    println("revenue -> " + json.getDoubleOrNullWithError("revenue", errors))
    println("installTime -> " + json.getLongOrNullWithError("installTime", errors))
    println("session -> " + json.getStringOrNullWithError("session", errors))
    println("tags -> " + json.getJSONObject("signals").getJSONArray("tags").toStringList())
    val signals = json.getJSONObject("signals").toProtobufStruct(errors)

    val data = analyticsData {
      perfMetrics = Analytics.PerformanceMetrics.getDefaultInstance()
      contextsdkSignals = signals
    }
    val result = ProtoConversionResult(data.toByteArray(), errors)
    // %02x on a Byte gives two lowercase hex digits and adds 256 to negative values, so byte 10
    // prints "0a" and byte -1 prints "ff".
    println("bytes (" + result.protobufByteArray.size + ") -> " + result.protobufByteArray.joinToString("") { "%02x".format(it) })
    println("errors -> " + result.errors)
    val parsed = Analytics.AnalyticsData.parseFrom(result.protobufByteArray)
    println("parsed back ->\n$parsed")
    // perfMetrics was assigned, even though only the default instance, so the parsed message has
    // the field present and perfMetricsOrNull is non-null; attribution was never assigned, so
    // attributionOrNull is null.
    println("perfMetricsOrNull set -> " + (parsed.perfMetricsOrNull != null) + ", attributionOrNull -> " + parsed.attributionOrNull)
  }
}
