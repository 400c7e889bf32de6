package com.example.storymaker.fragment;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * Common base of the app's fragments: keeps the activity they are attached to.
 */
public class BaseFragment extends Fragment {
    public Activity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails with ClassCastException unless the host context is an Activity; null until the
        // first attach.
        mActivity = (Activity) context;
    }

    public Activity getLifecycleActivity() {
        return mActivity;
    }
}
