/*
 * Once set as a thread's handler, an uncaught exception on that thread starts MainActivity in a
 * new, cleared task before the process is killed.
 */
package com.example.storymaker.utils;

import android.app.Activity;
import android.content.Intent;

import com.example.storymaker.activity.MainActivity;

/**
 * Restarts the app at MainActivity after an uncaught exception, then ends the old process.
 */
public class MyExceptionHandler implements Thread.UncaughtExceptionHandler {
    private final Activity activity;

    public MyExceptionHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        Intent intent = new Intent(activity, MainActivity.class);
        // CLEAR_TASK takes effect only together with NEW_TASK; with both, MainActivity becomes the
        // only activity in its task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        // Killing the process ends every thread in it, including the one that threw.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
