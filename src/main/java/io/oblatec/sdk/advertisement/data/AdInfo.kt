package io.oblatec.sdk.advertisement.data

import org.json.JSONObject

/** An ad as the bid server answers it: a JSON body with the ad markup and the tracking event payload. */
class AdInfo(vast: String) {
    /**
     * Malformed JSON throws JSONException here; missing keys then read as empty strings.
     */
    private val json = JSONObject(vast)
    val adm: String = json.optString("adm")
    val trackingEventPayload: String = json.optString("trackingEventPayload")
}
