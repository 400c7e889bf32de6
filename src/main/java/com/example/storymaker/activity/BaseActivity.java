package com.example.storymaker.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Common base of the app's screens.
 */
public class BaseActivity extends AppCompatActivity {

    /**
     * Screens set their layout through this; it only forwards to setContentView.
     */
    public void setMyContentView(int layoutId) {
        setContentView(layoutId);
    }
}
