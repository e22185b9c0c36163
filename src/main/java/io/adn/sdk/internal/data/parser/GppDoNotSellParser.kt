package io.adn.sdk.internal.data.parser

import com.iab.gpp.encoder.GppModel
import com.iab.gpp.encoder.field.UspV1Field
import com.iab.gpp.encoder.section.Sections
import com.iab.gpp.encoder.section.UspV1

/** Reads the sale opt-out of the US sections of an IAB GPP string. */
internal class GppDoNotSellParser {

    /**
     * True when a US section says the user opted out of the sale of their data: 'Y' in the US Privacy
     * section, 1 (opted out) in the national or a state section. No string, no US section or a malformed
     * string gives false.
     */
    fun parseDoNotSell(gpp: String?): Boolean {
        if (gpp.isNullOrBlank()) return false
        // Any parse or lookup error counts as no opt-out rather than failing the caller.
        return try {
            val model = GppModel(gpp)
            model.sectionIds.any { id ->
                val name = Sections.SECTION_ID_NAME_MAP[id]
                when {
                    name == UspV1.NAME -> model.getFieldValue(name, UspV1Field.OPT_OUT_SALE) == 'Y'
                    // The national and state sections share the SaleOptOut field name; only the
                    // value 1 counts as opted out.
                    name?.startsWith("us") == true -> model.getFieldValue(name, SALE_OPT_OUT) == OPTED_OUT
                    else -> false
                }
            }
        } catch (e: Exception) {
            false
        }
    }

    private companion object {
        const val SALE_OPT_OUT = "SaleOptOut"
        const val OPTED_OUT = 1
    }
}
