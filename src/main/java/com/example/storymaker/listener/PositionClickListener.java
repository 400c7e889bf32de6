/*
 * Callback that reports a clicked item's position as an int.
 */
package com.example.storymaker.listener;

public interface PositionClickListener {
    void onItemClick(int position);

}
