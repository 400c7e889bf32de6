/*
 * Wraps a map from string keys to lists of strings. The map is null until setArrayListHashMap is
 * called.
 */
package com.example.storymaker.model;

import java.util.HashMap;
import java.util.List;

public class StickerDatum {

    HashMap<String, List<String>> arrayListHashMap;

    public HashMap<String, List<String>> getArrayListHashMap() {
        return arrayListHashMap;
    }

    public void setArrayListHashMap(HashMap<String, List<String>> arrayListHashMap) {
        this.arrayListHashMap = arrayListHashMap;
    }

}
