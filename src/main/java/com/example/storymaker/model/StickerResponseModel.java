package com.example.storymaker.model;

/**
 * Gson model of the sticker answer: the categories, each a folder name with its image URLs.
 */
public class StickerResponseModel extends Response {

    /**
     * Null when the answer has no data key, as Gson leaves absent fields unset.
     */
    private StickerDatum data;

    public StickerDatum getData() {
        return data;
    }
}
