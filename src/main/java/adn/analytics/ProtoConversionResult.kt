/*
 * Pairs serialized protobuf bytes with the conversion errors; equals and hashCode are overridden
 * because a data class compares ByteArray by reference.
 */
package adn.analytics

/** Serialized protobuf bytes together with the errors collected during conversion */
public data class ProtoConversionResult(
  val protobufByteArray: ByteArray,
  val errors: List<String>
) {
  override fun equals(other: Any?): Boolean {
    if (this === other) return true
    if (other !is ProtoConversionResult) return false

    return protobufByteArray.contentEquals(other.protobufByteArray) && errors == other.errors
  }

  override fun hashCode(): Int {
    // Hashing the byte content keeps hashCode consistent with the content-based equals.
    var result = protobufByteArray.contentHashCode()
    result = 31 * result + errors.hashCode()
    return result
  }
}
