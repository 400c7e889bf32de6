package com.example.storymaker;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;

import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.concurrent.Callable;

/**
 * What the tests and the start share: waiting on the main looper while real threads (OkHttp, the
 * content server, AsyncTask) work, and pictures of views.
 */
public class Host {

    /**
     * Names the default networks as a device does: Robolectric's have no type name.
     */
    public static void online(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (NetworkInfo info : manager.getAllNetworkInfo()) {
            // Anything not Wi-Fi is named MOBILE; mTypeName is the platform's private field.
            ReflectionHelpers.setField(info, "mTypeName", info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
    }

    /**
     * FileProvider caches its roots statically, while each Robolectric test has new storage folders.
     */
    public static void freshStorage() {
        // An empty map makes the next getUriForFile read the roots for this test's folders.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // A real-time limit, since the other threads run on the wall clock, not the looper's.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // Runs what those threads have posted to the main looper.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static void idleFor(long millis) throws Exception {
        // Real time, unlike ShadowLooper.idleFor, which only moves the fake clock.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    public static Bitmap picture(View view, String path) throws Exception {
        // The view must be laid out: a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        if (path != null) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return bitmap;
    }
}
