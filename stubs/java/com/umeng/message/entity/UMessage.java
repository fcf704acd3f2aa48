// Stand-in for the Umeng push SDK's UMessage: a pushed message parsed from its JSON. "custom" is read
// from the message's "body" object (or the top level), "extra" is the string map under "extra".
package com.umeng.message.entity;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class UMessage {
    public String custom;
    public Map<String, String> extra = new HashMap<>();

    public UMessage(JSONObject json) {
        JSONObject body = json.optJSONObject("body");
        custom = (body != null ? body : json).optString("custom", null);
        JSONObject ex = json.optJSONObject("extra");
        if (ex == null) return;
        for (Iterator<String> it = ex.keys(); it.hasNext(); ) {
            String k = it.next();
            extra.put(k, ex.optString(k));
        }
    }
}
