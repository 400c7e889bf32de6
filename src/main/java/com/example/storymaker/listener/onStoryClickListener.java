/*
 * Callback that reports the position of a clicked story item.
 */
package com.example.storymaker.listener;

public interface onStoryClickListener {

     void onItemClick(int position);
}
