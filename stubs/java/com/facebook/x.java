/*
 * Stand-in for the Facebook SDK's Graph response: c() is its JSON body, always null as there is
 * no server here.
 */
package com.facebook;

import org.json.JSONObject;

public class x {
    public JSONObject c() {
        return null;
    }
}
