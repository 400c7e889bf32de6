package com.example.storymaker;

import android.view.View;

/**
 * Click callback of the colour adapters: the clicked view, its position and whether it was a long
 * click.
 */
public interface ItemClickListener {

    /**
     * isLongClick is true for a long press, false for a plain tap.
     */
    void onClick(View view, int position, boolean isLongClick);
}
