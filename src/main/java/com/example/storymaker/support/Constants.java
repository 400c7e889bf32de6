/*
 * Holds app-wide constants and a helper that writes a bitmap to a PNG file and asks the media
 * scanner to index it.
 */
package com.example.storymaker.support;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class Constants {
    public static final int NUMBER_OF_ADS = 1;
    public static final String FOLDER_APP = "StoryMask";
    public static final  String IS_RATED = "isRateMe";
    /**
     * Compresses a mutable copy rather than mBitmap and recycles only that copy, so the caller's
     * bitmap stays usable. Returns the compress result, or false after any exception; the scan
     * broadcast is skipped when an exception is thrown.
     */
    public static boolean saveBitmapObject(Activity mActivity, Bitmap mBitmap, String mFilename) {

        boolean isSaved;

        Bitmap.Config mConfig = mBitmap.getConfig();
        Bitmap mutableMap = mBitmap.copy(mConfig, true);

        File file = new File(mFilename);
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream ostream = new FileOutputStream(file);
            // PNG is lossless, so compress ignores the quality value 100.
            isSaved = mutableMap.compress(Bitmap.CompressFormat.PNG, 100, ostream);
            ostream.flush();
            ostream.close();
            mutableMap.recycle();

            // to get image in gallery and for MTP media transfer
            mActivity.sendBroadcast(new Intent(
                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(file)));
        } catch (Exception e) {
            e.printStackTrace();
            Log.i("testing", "Exception" + e.getMessage());
            isSaved = false;
        }
        return isSaved;
    }
}
