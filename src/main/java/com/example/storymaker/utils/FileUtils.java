package com.example.storymaker.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import androidx.core.content.FileProvider;

import com.example.storymaker.model.AdbumModel;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Reads the device's photo albums from MediaStore and hands out shareable Uris of app files.
 */
public class FileUtils {
    private static FileUtils instance;

    /**
     * Created on first use and holds no state of its own.
     */
    public static FileUtils getInstance() {
        if (instance == null) {
            instance = new FileUtils();
        }
        return instance;
    }

    /**
     * One album per MediaStore bucket, newest photo first: title, photo count and cover path.
     */
    public List<AdbumModel> getAlbumList(Context context) {
        // Insertion order, with rows newest first, puts the album of the newest photo first.
        LinkedHashMap<Long, AdbumModel> albums = new LinkedHashMap<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATA},
                null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor gives an empty list.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                long bucketId = cursor.getLong(0);
                AdbumModel album = albums.get(bucketId);
                if (album == null) {
                    // A bucket's first row is its newest photo, so that path is the one passed;
                    // the count starts at 0 and the increment below counts this row.
                    album = new AdbumModel(0, cursor.getString(2), albums.size(), cursor.getString(1), 0);
                    album.setId(bucketId);
                    albums.put(bucketId, album);
                }
                album.imgCount++;
            }
            cursor.close();
        }
        return new ArrayList<>(albums.values());
    }

    /**
     * The photos of one album as file Uris, newest first.
     */
    public List<Uri> getFileUriListAlbum(Context context, AdbumModel album) {
        List<Uri> uris = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, MediaStore.Images.Media.BUCKET_ID + "=?",
                new String[]{String.valueOf(album.getId())}, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                uris.add(Uri.fromFile(new File(cursor.getString(0))));
            }
            cursor.close();
        }
        return uris;
    }

    /**
     * A content Uri of the file through the app's FileProvider, readable by share targets.
     */
    public static Uri getFileUri(Context context, String path) {
        // Throws IllegalArgumentException when the file lies outside the provider's configured
        // roots.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", new File(path));
    }
}
