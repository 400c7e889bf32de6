/*
 * Callback that reports the position of a clicked item.
 */
package com.example.storymaker.listener;

public interface MainItemClickListener {


    void onItemClick(int position);
}
