/* Stand-in for the Pushwoosh SDK's request store: keeps pending requests in the application's shared
 * preferences, so they outlast a restart, and removes them by key. */
package com.pushwoosh.internal.network;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class h {
    private static final String PREFERENCES = "com.pushwoosh.requests";

    private final SharedPreferences preferences;

    public h(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public synchronized void put(a request) {
        try {
            JSONObject stored = new JSONObject();
            stored.put("method", request.getMethod());
            stored.put("body", request.getBody());
            preferences.edit().putString(request.a(), stored.toString()).commit();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** All stored requests. */
    public synchronized List<a> a() {
        List<a> requests = new ArrayList<>();
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            try {
                JSONObject stored = new JSONObject((String) entry.getValue());
                requests.add(new a(entry.getKey(), stored.getString("method"), stored.getString("body")));
            } catch (JSONException e) {
                // An entry that can't be read is no request.
            }
        }
        return requests;
    }

    /** Removes the request stored under key. */
    public synchronized void a(String key) {
        preferences.edit().remove(key).commit();
    }
}
