/*
 * Turns JSON responses into model objects with Gson, using a new Gson for each call.
 * getCategoryList, getMaskModelList and getMaskModel read the "data" array. getAllStickerList and
 * parseResponseModel map the whole object. Each of these returns null when it catches an error.
 * parseResult turns the status string into SUCCESS or FAILURE.
 */
package com.example.storymaker.server;

import com.example.storymaker.model.CategoryListModel;
import com.example.storymaker.model.MaskModel;
import com.example.storymaker.model.Response;
import com.example.storymaker.model.StickerResponseModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponseParser {

    private static final String ATTRIBUTE_KEY_DATA = "data";

    public static final int FAILURE = 0;
    public static final int SUCCESS = 1;


    /**
     * Reads "data" as an array, turns it back into text and lets Gson build the list. Only
     * JSONException is caught, so a Gson parse error reaches the caller.
     */
    public static List<CategoryListModel> getCategoryList(final JSONObject responseJson) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(responseJson.getJSONArray(ATTRIBUTE_KEY_DATA).toString(), new TypeToken<List<CategoryListModel>>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Catches every Exception, so Gson parse errors also give null here.
     */
    public static StickerResponseModel getAllStickerList(final JSONObject responseJson) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(responseJson.toString(), new TypeToken<StickerResponseModel>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Same approach as getCategoryList, building MaskModel items.
     */
    public static List<MaskModel> getMaskModelList(final JSONObject responseJson) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(responseJson.getJSONArray(ATTRIBUTE_KEY_DATA).toString(), new TypeToken<List<MaskModel>>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static MaskModel getMaskModel(final JSONObject responseJson, int position) {
        try {
            Gson gson = new Gson();
            // A position out of range throws JSONException, which returns null.
            return gson.fromJson(responseJson.getJSONArray(ATTRIBUTE_KEY_DATA).get(position).toString(), new TypeToken<MaskModel>() {
            }.getType());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Exact match only: "1" gives SUCCESS, while "01" or " 1" gives FAILURE. A null s throws
     * NullPointerException.
     */
    public static int parseResult(String s) {
        return s.equals("1")? SUCCESS : FAILURE;
    }

    /**
     * Maps the whole object; any exception gives null.
     */
    public static Response parseResponseModel(JSONObject json) {
        try {
            Gson gson = new Gson();
            return gson.fromJson(json.toString(), new TypeToken<Response>() {}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
