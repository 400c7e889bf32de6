/*
 * Gson-mapped, Serializable pair of a category name and its list of MaskModel entries.
 */
package com.example.storymaker.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class MainMaskModel implements Serializable {

    @SerializedName("category")
    @Expose
    private String category;
    @SerializedName("mask")
    @Expose
    private List<MaskModel> mask = null;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public List<MaskModel> getMask() {
        return mask;
    }

    public void setMask(List<MaskModel> mask) {
        this.mask = mask;
    }

}
