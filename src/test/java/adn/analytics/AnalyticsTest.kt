/*
 * Tests the analytics protobuf helpers: the data-builder DSL and copy, nullable accessors for
 * unset message fields, JSON getters that collect conversion errors, JSON-to-Struct conversion and
 * content equality of the conversion result. Each helper that takes an error list appends messages
 * prefixed "Proto Error:" and returns null or skips the field instead of throwing. Tests therefore
 * check both the returned value and the exact list.
 */
package adn.analytics

import com.google.protobuf.NullValue
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {

  @Test
  fun dslBuildsAndCopiesAndUnsetFieldsAreNull() {
    val signals = JSONObject("""{"k":"v"}""").toProtobufStruct(mutableListOf())
    val attribution = Analytics.Attribution.getDefaultInstance()
    val revGen = Analytics.RevenueGeneration.getDefaultInstance()
    val data = analyticsData {
      this.attribution = attribution
      contextsdkSignals = signals
    }
    // Round-tripping through bytes checks that the parsed copy keeps every set field, while the
    // original stays without revGen.
    val copied = Analytics.AnalyticsData.parseFrom(data.copy { this.revGen = revGen }.toByteArray())
    assertEquals(signals, copied.contextsdkSignalsOrNull)
    assertEquals(attribution, copied.attributionOrNull)
    assertEquals(revGen, copied.revGenOrNull)
    assertNull(data.revGenOrNull)
    assertNull(copied.perfMetricsOrNull)
    assertNull(copied.revGenSinceInstallOrNull)
    assertNull(copied.hasLastClickOrNull)
  }

  @Test
  fun gettersConvertReportAndSkipAbsentKeys() {
    // Values are chosen to hit each path: 3.9 truncates to 3 for Int and Long, true reads as Int
    // 1, and the string "3.9", null and a boolean read as Double are reported.
    val json = JSONObject("""{"s":7,"n":null,"f":3.9,"b":true,"i":"3.9","l":"x"}""")
    val errors = mutableListOf<String>()
    assertNull(json.getStringOrNullWithError("absent", errors))
    assertNull(json.getIntOrNullWithError("absent", errors))
    assertNull(json.getDoubleOrNullWithError("absent", errors))
    assertNull(json.getLongOrNullWithError("absent", errors))
    // Absent keys give null without recording an error, unlike present keys of the wrong type.
    assertEquals(emptyList<String>(), errors)

    // A number read as a String is stringified, so 7 becomes "7".
    assertEquals("7", json.getStringOrNullWithError("s", errors))
    assertEquals(3, json.getIntOrNullWithError("f", errors))
    assertEquals(1, json.getIntOrNullWithError("b", errors))
    assertEquals(3.9, json.getDoubleOrNullWithError("f", errors)!!, 0.0)
    assertEquals(3L, json.getLongOrNullWithError("f", errors))
    assertNull(json.getStringOrNullWithError("n", errors))
    assertNull(json.getIntOrNullWithError("i", errors))
    assertNull(json.getDoubleOrNullWithError("b", errors))
    assertNull(json.getLongOrNullWithError("l", errors))
    // Errors appear in call order and give the key, the expected type and the raw value.
    assertEquals(
      listOf(
        "Proto Error: key 'n' expected String, received: null",
        "Proto Error: key 'i' expected Int, received: 3.9",
        "Proto Error: key 'b' expected Double, received: true",
        "Proto Error: key 'l' expected Long, received: x"
      ),
      errors
    )
    // Array elements are stringified, so the number 1 becomes "1".
    assertEquals(listOf("a", "1"), JSONArray("""["a",1]""").toStringList())
  }

  @Test
  fun structConvertsNestedValuesAndReportsBadFields() {
    // The StringBuilder and the array holding null are added after parsing because JSON text
    // cannot express them.
    val json = JSONObject("""{"o":{"x":1},"a":[true,"t"],"z":null}""")
      .put("sb", StringBuilder("text"))
      .put("bad", JSONArray().put(null as Any?))
    val errors = mutableListOf<String>()
    val struct = json.toProtobufStruct(errors)
    // Numbers become double values, so 1 reads back as 1.0, and nested objects become nested
    // Structs.
    assertEquals(1.0, struct.getFieldsOrThrow("o").structValue.getFieldsOrThrow("x").numberValue, 0.0)
    val list = struct.getFieldsOrThrow("a").listValue
    assertEquals(true, list.getValues(0).boolValue)
    assertEquals("t", list.getValues(1).stringValue)
    assertEquals(NullValue.NULL_VALUE, struct.getFieldsOrThrow("z").nullValue)
    // An unsupported type is reported yet still stored, here as its string form.
    assertEquals("text", struct.getFieldsOrThrow("sb").stringValue)
    // A field whose conversion fails is left out, while an explicit JSON null maps to NULL_VALUE.
    assertFalse(struct.containsFields("bad"))
    assertEquals(
      listOf(
        "Proto Error: Unsupported type for protobuf Value: StringBuilder",
        "Proto Error: Failed to convert field 'bad' to protobuf Value: Value at 0 is null."
      ),
      errors
    )
  }

  @Test
  fun conversionResultComparesAndHashesByContent() {
    // Two separate arrays with the same bytes must compare and hash equal, so equality goes by
    // array content rather than identity.
    val result = ProtoConversionResult(byteArrayOf(1, 2), listOf("e"))
    val same = ProtoConversionResult(byteArrayOf(1, 2), listOf("e"))
    assertEquals(result, same)
    assertEquals(result.hashCode(), same.hashCode())
    assertNotEquals(result, ProtoConversionResult(byteArrayOf(1, 3), listOf("e")))
  }
}
