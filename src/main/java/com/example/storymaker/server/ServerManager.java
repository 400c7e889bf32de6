/*
 * Entry points for the app's server requests. Each method first checks isInternetConnected; when
 * that is false, it shows the connectionErrorText string as a long Toast and sends nothing.
 * getCategory and getSticker post an empty JSON object through AppRestClient.postOkHttp. getStorie
 * posts a form through postOkHttp2. Results reach the given JsonHttpResponseHandler.
 */
package com.example.storymaker.server;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerManager {


    /**
     * A null context returns true, so the request goes ahead. Otherwise it scans every network and
     * returns true when any network whose type name is "WIFI" or "MOBILE", ignoring case, is
     * connected. A connected network of any other type counts as offline.
     */
    public static boolean isInternetConnected(Context context) {
        if (context == null) {
            return true;
        }
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        boolean isWIFI = false;
        boolean isMobile = false;
        NetworkInfo[] info = cm.getAllNetworkInfo();
        for (NetworkInfo netInfo : info) {
            if (netInfo.getTypeName().equalsIgnoreCase("WIFI"))
                if (netInfo.isConnected())
                    isWIFI = true;
            if (netInfo.getTypeName().equalsIgnoreCase("MOBILE"))
                if (netInfo.isConnected())
                    isMobile = true;
        }

        return isWIFI || isMobile;
    }


    public static void getCategory(int connectionErrorText,
                                      Activity activity, JsonHttpResponseHandler jsonHttpResponseHandler) {
        if (isInternetConnected(activity)) {
            JSONObject jsonParams = new JSONObject();

            // The request sends the JSON text "{}".
            AppRestClient.postOkHttp(activity, AppConstants.category, jsonParams, jsonHttpResponseHandler);
        } else {
            Toast.makeText(activity, activity.getString(connectionErrorText), Toast.LENGTH_LONG).show();
        }
    }


    public static void getSticker(int connectionErrorText,
                                Activity activity, JsonHttpResponseHandler jsonHttpResponseHandler) {
        if (isInternetConnected(activity)) {
            JSONObject jsonParams = new JSONObject();

            AppRestClient.postOkHttp(activity, AppConstants.sticker, jsonParams, jsonHttpResponseHandler);
        } else {
            Toast.makeText(activity, activity.getString(connectionErrorText), Toast.LENGTH_LONG).show();
        }
    }



    public static void getLatest(int connectionErrorText,
                                 Activity activity, int page, JsonHttpResponseHandler jsonHttpResponseHandler) {
        if (isInternetConnected(activity)) {
            JSONObject jsonParams = new JSONObject();
            try {
                jsonParams.put("page", "" + page);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(activity, activity.getString(connectionErrorText), Toast.LENGTH_LONG).show();
        }
    }

    public static void getPopular(int connectionErrorText,
                                  Activity activity, int page, JsonHttpResponseHandler jsonHttpResponseHandler) {
        if (isInternetConnected(activity)) {
            JSONObject jsonParams = new JSONObject();
            try {
                jsonParams.put("page", "" + page);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Toast.makeText(activity, activity.getString(connectionErrorText), Toast.LENGTH_LONG).show();
        }
    }

    public static void getStorie(int connectionErrorText,
                                  Activity activity, int page,int cateid, JsonHttpResponseHandler jsonHttpResponseHandler) {
        if (isInternetConnected(activity)) {
            // This JSON object is not used. cateid is sent as the catid form field, and the page
            // in the query.
            JSONObject jsonParams = new JSONObject();
            try {
                jsonParams.put(AppConstants.category, "" + cateid);
                jsonParams.put("page", "" + page);
            } catch (Exception e) {
            }
            // For a page of 2 the path becomes "getframefromcategoryapi.php?page=2".
            AppRestClient.postOkHttp2(activity, AppConstants.storie + "?page=" + page, cateid, jsonHttpResponseHandler);
        } else {
            Toast.makeText(activity, activity.getString(connectionErrorText), Toast.LENGTH_LONG).show();
        }
    }

    public static void addViewCount(int connectionErrorText,
                                    Activity activity, int storie_id, JsonHttpResponseHandler jsonHttpResponseHandler) {
        if (isInternetConnected(activity)) {
            JSONObject jsonParams = new JSONObject();
            try {
                jsonParams.put("storie_id", "" + storie_id);
            } catch (Exception e) {
            }
        } else {
            Toast.makeText(activity, activity.getString(connectionErrorText), Toast.LENGTH_LONG).show();
        }
    }

    public static void addDownloadCount(int connectionErrorText,
                                        Activity activity, int storie_id, JsonHttpResponseHandler jsonHttpResponseHandler) {
        if (isInternetConnected(activity)) {
            JSONObject jsonParams = new JSONObject();
            try {
                jsonParams.put("storie_id", "" + storie_id);
            } catch (Exception e) {
            }
            AppRestClient.postOkHttp2(activity, AppConstants.storie, storie_id, jsonHttpResponseHandler);
        } else {
            Toast.makeText(activity, activity.getString(connectionErrorText), Toast.LENGTH_LONG).show();
        }
    }



}
