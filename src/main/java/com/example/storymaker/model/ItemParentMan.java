/*
 * Generic parent item for an expandable list. It exposes its children of type C and whether it
 * starts expanded.
 */
package com.example.storymaker.model;

import java.util.List;

public interface ItemParentMan<C> {

    public List<C> getChildList();
    public boolean isInitiallyExpanded();
}
