/** Stand-in for the Firebase snapshot: one value of the JSON tree. */
package com.firebase.client;

import org.json.JSONObject;

public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** A JSON null gives null; another type throws ClassCastException. */
    public <T> T getValue(Class<T> type) {
        return value == JSONObject.NULL ? null : type.cast(value);
    }
}
