package com.example.storymaker.utils;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

public class ScreenUtils {

    /**
     * True when the point, in the coordinates of the view's parent, lies inside the view.
     */
    public static boolean isPointerUnderView(View view, Point point) {
        Rect rect = new Rect();
        view.getHitRect(rect);
        // Rect.contains excludes the right and bottom edges and is false for an empty rect.
        return rect.contains(point.x, point.y);
    }
}
