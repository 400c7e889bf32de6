package com.example.storymaker.model;

/**
 * Gson model of the sticker answer: the categories, each a folder name with its image URLs.
 */
public class StickerResponseModel {

    private String status;
    private String message;
    private StickerDatum data;

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public StickerDatum getData() {
        return data;
    }
}
