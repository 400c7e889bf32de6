/*
 * Callback for an item click that reports both the clicked view and its position.
 */
package com.example.storymaker.listener;

import android.view.View;

public interface CustomItemClickListenerPIP {

    void onItemClick(View v, int position);
}
