/*
 * Holds an int sticker value and a sticker image string. The fields are public, and plain getters
 * and setters are also provided.
 */
package com.example.storymaker.model;

public class StickerModelMan {

    public int sticker;
    public String stickerImage;

    public int getSticker() {
        return sticker;
    }

    public void setSticker(int sticker) {
        this.sticker = sticker;
    }

    public String getStickerImage() {
        return stickerImage;
    }

    public void setStickerImage(String stickerImage) {
        this.stickerImage = stickerImage;
    }
}
