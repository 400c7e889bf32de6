/*
 * Keeps the category name and sticker list exactly as the constructor received them; there are no
 * setters. It reports itself to ItemParentMan as a parent whose child list is getChildList.
 */
package com.example.storymaker.model;

import java.util.List;

/**
 * One online sticker category: its name and its stickers.
 */
public class StickerItemParentModelMan implements ItemParentMan<StickerModelMan> {

    private String parentText;
    private List<StickerModelMan> childList;

    public StickerItemParentModelMan(String parentText, List<StickerModelMan> childList) {
        this.parentText = parentText;
        this.childList = childList;
    }

    public String getParentText() {
        return parentText;
    }

    @Override
    public List<StickerModelMan> getChildList() {
        return childList;
    }

    @Override
    public boolean isInitiallyExpanded() {
        // Every category of this type starts collapsed.
        return false;
    }
}
