/*
 * Sends POST requests with OkHttp and reports the results through a JsonHttpResponseHandler. Each
 * request targets the base URL resource plus a path and carries a Packagename header. The
 * handler's onStart runs on the calling thread before the request is queued on one shared client.
 * apiCall then posts the outcome to the UI thread, reaching the handler as onSuccess with code 1
 * or onFailure with code 0. In both cases the headers are null; on failure the handler also
 * receives the response text and a null Throwable.
 */
package com.example.storymaker.server;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.example.storymaker.R;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONObject;

public class AppRestClient {

    /**
     * A single client shared by all calls, with connect and read timeouts of 120 seconds each.
     */
    private static OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
            .connectTimeout(120, TimeUnit.SECONDS)
            .readTimeout(120, TimeUnit.SECONDS)
            .build();


    // Returns a fresh builder; the passed one is not used
    public static Request.Builder addOkHttpHeader(Request.Builder builder) {
        return new Request.Builder();
    }

    // post api call
    public static void postOkHttp(Activity activity, String url1, JSONObject object, JsonHttpResponseHandler jsonHttpResponseHandler) {
        // The body is the object's JSON text; the empty object passed by ServerManager.getCategory
        // sends "{}".
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), object.toString());
        Request.Builder builder = addOkHttpHeader(new Request.Builder());
        // Plain concatenation: the base string followed by, for example, "getcategoryapi.php".
        String url = activity.getResources().getString(R.string.base) + url1;
        builder.url(url);
        builder.post(requestBody);
        builder.addHeader("Packagename", activity.getPackageName());
        // Called before the request is queued, so the progress view appears before any result
        // callback.
        jsonHttpResponseHandler.onStart();
        apiCall(activity, builder, new ResultJsonDataListner() {
            @Override
            public void returnSuccess(JSONObject res) {
                // The 1 is a fixed value passed in place of an HTTP status code.
                jsonHttpResponseHandler.onSuccess(1, null, res);
            }

            @Override
            public void returnFailed(String res) {
                // t is null here, so a handler that logs the Throwable prints "null".
                jsonHttpResponseHandler.onFailure(0, null, res, null);
            }
        });

    }

    // post api call
    public static void postOkHttp2(Activity activity, String url1, int CatID, JsonHttpResponseHandler jsonHttpResponseHandler) {
        Request.Builder builder = addOkHttpHeader(new Request.Builder());
        String url = activity.getResources().getString(R.string.base) + url1;
        builder.url(url);

        // Form-encoded field; a CatID of 7 is sent as catid=7.
        RequestBody formBody = new FormBody.Builder()
                .add("catid", CatID + "")
                .build();
        builder.post(formBody);

        builder.addHeader("Packagename", activity.getPackageName());
        jsonHttpResponseHandler.onStart();
        apiCall(activity, builder, new ResultJsonDataListner() {
            @Override
            public void returnSuccess(JSONObject res) {
                jsonHttpResponseHandler.onSuccess(1, null, res);
            }

            @Override
            public void returnFailed(String res) {
                jsonHttpResponseHandler.onFailure(0, null, res, null);
            }
        });

    }



    /**
     * enqueue runs the call off the main thread. OkHttp runs the callbacks on its own thread, so
     * each outcome is moved to the UI thread with runOnUiThread before the listener sees it.
     */
    public static void apiCall(Activity activity, Request.Builder builder, ResultJsonDataListner resultJsonDataListner) {

        okHttpClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        // An IOException with no message is reported as "null".
                        String responseFail = String.valueOf(e.getMessage());

                        resultJsonDataListner.returnFailed(responseFail);
                        Log.w("failure Response", responseFail);
                    }
                });
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) throws IOException {
                // The body is read once, before the status check, so both branches can use the
                // text.
                String responseString = response.body().string();
                // A non-2xx response is reported as a failure with its body.
                if (response.isSuccessful()) {

                    JSONObject finalJSONObject = null;
                    try {
                        String response1 = responseString;
                        // An empty body is parsed as "{}", so it is reported as success with an
                        // empty object.
                        if (TextUtils.isEmpty(responseString)) {
                            response1 = new JSONObject().toString();
                        }
                        finalJSONObject = new JSONObject(response1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // A final copy is needed because the Runnable can capture only effectively
                    // final locals, and finalJSONObject is assigned twice.
                    final JSONObject finalJSONObject1 = finalJSONObject;
                    activity.runOnUiThread(new Runnable() {
                        public void run() {

                            // A body that is not valid JSON is reported as a failure with the
                            // body.
                            if (finalJSONObject1 != null) {

                                resultJsonDataListner.returnSuccess(finalJSONObject1);
                            } else {
                                resultJsonDataListner.returnFailed(responseString);
                            }
                        }
                    });

                } else {
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            resultJsonDataListner.returnFailed(responseString);
                        }
                    });
                }

            }
        });
    }
}
