package com.example.storymaker.model;

/**
 * Gson model of one template category.
 */
public class CategoryListModel {

    private int id;
    /**
     * Gson matches fields by name, so this must stay spelled as the JSON key.
     */
    private String category_name;

    public int getId() {
        return id;
    }

    public String getCategory_name() {
        return category_name;
    }
}
