/*
 * Wraps the JSON answer of Pelrovex.matchLink and reads each field when asked. A missing field
 * gives "", or null for the extra data.
 */
package io.pelrovex.sdk.model.deferredlinking;

import org.json.JSONObject;

/**
 * The smart link that a person clicked before the app was installed.
 */
public class DeferredDeepLinkingResponse {
    private final JSONObject json;

    public DeferredDeepLinkingResponse(JSONObject json) {
        this.json = json;
    }

    public JSONObject getExtraData() {
        // null when "extra_data" is absent or is not a JSON object.
        return json.optJSONObject("extra_data");
    }

    public String getDeferredDeepLink() {
        // Reads the link's primary target from "smart_link_primary".
        return json.optString("smart_link_primary");
    }

    public String getSmartLinkId() {
        return json.optString("smart_link_id");
    }

    public String getSmartLinkUrl() {
        return json.optString("smart_link_url");
    }
}
