package com.example.storymaker.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of one template: its thumbnail and zip paths relative to the server base.
 */
public class MaskModel implements Serializable {

    private int id;
    /**
     * Spelled as the server's JSON key, which Gson matches.
     */
    private String thubnail;
    private String zip;
    /**
     * 1 marks a featured template; the category adapter shows those locked.
     */
    @SerializedName("is_feature")
    private int isFeature;

    public int getId() {
        return id;
    }

    public String getThubnail() {
        return thubnail;
    }

    public String getZip() {
        return zip;
    }

    public int getIsFeature() {
        return isFeature;
    }
}
