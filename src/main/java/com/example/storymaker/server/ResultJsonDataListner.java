/*
 * Result callback for AppRestClient.apiCall, which invokes it on the UI thread. It receives either
 * the parsed JSON or the raw failure text.
 */
package com.example.storymaker.server;

import org.json.JSONObject;

public interface ResultJsonDataListner {

    void returnSuccess(JSONObject res);

    void returnFailed(String res);
}
