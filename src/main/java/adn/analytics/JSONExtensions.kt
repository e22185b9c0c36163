package adn.analytics

import com.google.protobuf.ListValue
import com.google.protobuf.NullValue
import com.google.protobuf.Struct
import com.google.protobuf.Value

import org.json.JSONArray
import org.json.JSONObject

/**
 * Extension functions for safely extracting values from a [JSONObject] with error tracking.
 */

/**
 * Gets a String value or null for the given key, with error tracking on failure.
 *
 * @param key The key to retrieve from the JSONObject
 * @param errors Mutable list to collect error messages
 * @return The String value if present and convertible, null otherwise
 */
public fun JSONObject.getStringOrNullWithError(key: String, errors: MutableList<String>): String? {
  // opt returns null only for an absent key; a JSON null comes back as JSONObject.NULL, which
  // falls to the else branch and is recorded as an error.
  val value = opt(key) ?: return null
  return runCatching {
      when (value) {
        is String -> value
        is Number -> value.toString()
        is Boolean -> value.toString()
        else -> throw IllegalArgumentException("Cannot convert ${value::class.simpleName} to String")
      }
    }
    .onFailure { errors.add("Proto Error: key '$key' expected String, received: $value") }
    .getOrNull()
}

/**
 * Gets an Int value or null for the given key, with error tracking on failure.
 *
 * @param key The key to retrieve from the JSONObject
 * @param errors Mutable list to collect error messages
 * @return The Int value if present and convertible, null otherwise
 */
public fun JSONObject.getIntOrNullWithError(key: String, errors: MutableList<String>): Int? {
  // A missing key yields null with no error; only a present but unconvertible value is reported.
  val value = opt(key) ?: return null
  return runCatching {
      // Number.toInt truncates, so 3.9 becomes 3, and a Long above Int range wraps instead of
      // failing; a String like "3.9" throws and is reported.
      when (value) {
        is Number -> value.toInt()
        is String -> value.toInt()
        is Boolean -> if (value) 1 else 0
        else -> throw IllegalArgumentException("Cannot convert ${value::class.simpleName} to Int")
      }
    }
    .onFailure { errors.add("Proto Error: key '$key' expected Int, received: $value") }
    .getOrNull()
}

/**
 * Gets a Double value or null for the given key, with error tracking on failure.
 *
 * @param key The key to retrieve from the JSONObject
 * @param errors Mutable list to collect error messages
 * @return The Double value if present and convertible, null otherwise
 */
public fun JSONObject.getDoubleOrNullWithError(key: String, errors: MutableList<String>): Double? {
  // Booleans are not accepted here, unlike the Int getter, so true is reported as an error.
  val value = opt(key) ?: return null
  return runCatching {
      when (value) {
        is Number -> value.toDouble()
        is String -> value.toDouble()
        else -> throw IllegalArgumentException("Cannot convert ${value::class.simpleName} to Double")
      }
    }
    .onFailure { errors.add("Proto Error: key '$key' expected Double, received: $value") }
    .getOrNull()
}

/**
 * Gets a Long value or null for the given key, with error tracking on failure.
 *
 * @param key The key to retrieve from the JSONObject
 * @param errors Mutable list to collect error messages
 * @return The Long value if present and convertible, null otherwise
 */
public fun JSONObject.getLongOrNullWithError(key: String, errors: MutableList<String>): Long? {
  // Doubles are truncated to Long (2.7 becomes 2), while a String must be an integer literal or it
  // is reported.
  val value = opt(key) ?: return null
  return runCatching {
      when (value) {
        is Number -> value.toLong()
        is String -> value.toLong()
        else -> throw IllegalArgumentException("Cannot convert ${value::class.simpleName} to Long")
      }
    }
    .onFailure { errors.add("Proto Error: key '$key' expected Long, received: $value") }
    .getOrNull()
}

/**
 * Converts this JSONArray to a list of strings, one per element.
 *
 * @return The elements of this JSONArray as a List<String>
 */
public fun JSONArray.toStringList(): List<String> {
  // getString throws on a JSON null element instead of skipping it, so the whole call fails.
  return (0 until length()).map { index -> getString(index) }
}

/**
 * Converts this JSONObject to a protobuf Struct.
 *
 * @param errors Mutable list to collect error messages
 * @return A protobuf Struct representation of this JSONObject
 */
public fun JSONObject.toProtobufStruct(errors: MutableList<String>): Struct {
  val structBuilder = Struct.newBuilder()
  val keys = keys()
  while (keys.hasNext()) {
    val key = keys.next()
    // Each field is converted in its own try, so one bad field is reported and left out while the
    // rest are kept.
    runCatching {
        val value = get(key)
        structBuilder.putFields(key, value.toProtobufValue(errors))
      }
      .onFailure { e -> errors.add("Proto Error: Failed to convert field '$key' to protobuf Value: ${e.message}") }
  }
  return structBuilder.build()
}

/**
 * Converts a value obtained from JSON parsing to a protobuf Value.
 *
 * @param errors Mutable list to collect error messages
 * @return A protobuf Value representation of this object
 */
private fun Any.toProtobufValue(errors: MutableList<String>): Value {
  // All numbers become doubles, so Long values beyond 2^53 lose precision.
  return when (this) {
    is Boolean -> Value.newBuilder().setBoolValue(this).build()
    is Number -> Value.newBuilder().setNumberValue(this.toDouble()).build()
    is String -> Value.newBuilder().setStringValue(this).build()
    is JSONObject -> Value.newBuilder().setStructValue(this.toProtobufStruct(errors)).build()
    is JSONArray -> {
      val listValueBuilder = ListValue.newBuilder()
      for (i in 0 until length()) {
        listValueBuilder.addValues(this.get(i).toProtobufValue(errors))
      }
      return Value.newBuilder().setListValue(listValueBuilder.build()).build()
    }
    // Compared by equality against the NULL sentinel, so this branch is reached only after the
    // type checks above have failed.
    JSONObject.NULL -> Value.newBuilder().setNullValue(NullValue.NULL_VALUE).build()
    else -> {
      errors.add("Proto Error: Unsupported type for protobuf Value: ${this::class.simpleName}")
      // Unknown types are kept as their toString text as well as reported, so no field is dropped
      // silently.
      return Value.newBuilder().setStringValue(this.toString()).build()
    }
  }
}
