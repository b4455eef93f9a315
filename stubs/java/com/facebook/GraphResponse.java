/*
 * Stand-in for the Facebook SDK's Graph response: getJSONObject() is its JSON body, always null
 * as there is no server here.
 */
package com.facebook;

import org.json.JSONObject;

public class GraphResponse {
    public JSONObject getJSONObject() {
        return null;
    }
}
