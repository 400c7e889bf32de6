/*
 * Hosts the home screen's two tabs in one container: each button press swaps in a fresh templates
 * or stories fragment, and a first start shows templates. It also offers a permission check other
 * code can call before touching photos or templates.
 */
package com.example.storymaker.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.example.storymaker.R;
import com.example.storymaker.fragment.MyStoriesFragment;
import com.example.storymaker.fragment.MyTemplatesNewFragment;

/**
 * Home screen: the templates by category, and the user's saved stories.
 */
public class MainActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMyContentView(R.layout.activity_main);
        findViewById(R.id.btn_templates).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(new MyTemplatesNewFragment());
            }
        });
        findViewById(R.id.btn_my_stories).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showFragment(new MyStoriesFragment());
            }
        });
        // Only on a fresh start; after recreation the fragment manager restores the fragment
        // already shown.
        if (savedInstanceState == null) {
            showFragment(new MyTemplatesNewFragment());
        }
    }

    void showFragment(Fragment fragment) {
        // replace drops whatever fragment the container holds, so one tab is attached at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragment).commit();
    }

    /**
     * Whether the app may read the photos and write the templates; asks for it when not.
     */
    public boolean isPermission() {
        // From Android 13 (TIRAMISU) photo access uses READ_MEDIA_IMAGES; older versions use
        // WRITE_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // Returns false at once; the answer comes back later under request code 1, and this method
        // does not wait for it.
        ActivityCompat.requestPermissions(this, new String[]{permission}, 1);
        return false;
    }
}
