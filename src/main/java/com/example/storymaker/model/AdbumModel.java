/*
 * Mutable holder for album or image entries: folder, path, counts and display fields. Most fields
 * are public and can be set directly.
 */
package com.example.storymaker.model;

import android.text.TextUtils;

import java.util.ArrayList;

/**
 * albumID and imageCount start at 0. Every other field starts at its Java default until a
 * constructor or setter assigns it.
 */
public class AdbumModel {

    public String imgUri;
    public String title;
    public int order;
    public int type;
    public int albumID = 0;
    public int imageCount = 0;
    public String folderName;
    /**
     * Raw image-path list, exposed through an untyped ArrayList getter and setter.
     */
    ArrayList<String> al_imagepath;
    public String imagePath;
    public String imageAlbum;
    public long id;
    /**
     * Separate from imageCount: only the five-argument constructor sets imgCount.
     */
    public int imgCount;

    public AdbumModel() {

    }

    /**
     * Stores url as imgUri; imagePath is left unset.
     */
    public AdbumModel(int type, String url, int order, String title) {
        this.type = type;
        this.imgUri = url;
        this.order = order;
        this.title = title;
    }

    public AdbumModel(int type, String url, int order, String title, int imgCount) {
        this.type = type;
        this.imgUri = url;
        this.order = order;
        this.title = title;
        this.imgCount = imgCount;
    }
    
    public int getAlbumID() {
        return albumID;
    }

    public void setAlbumID(int albumID) {
        this.albumID = albumID;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public ArrayList getAl_imagepath() {
        return al_imagepath;
    }

    public void setAl_imagepath(ArrayList al_imagepath) {
        this.al_imagepath = al_imagepath;
    }

    public String getImagePath() {
        return imagePath;
    }

    /**
     * Also writes imgUri, so code that reads imgUri sees the same path.
     */
    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
        this.imgUri = imagePath;
    }

    public String getImageAlbum() {
        return imageAlbum;
    }

    public void setImageAlbum(String imageAlbum) {
        this.imageAlbum = imageAlbum;
    }

    public int getImageCount() {
        return imageCount;
    }

    public void setImageCount(int imageCount) {
        this.imageCount = imageCount;
    }


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Gives a summary of the path, folder and count only when imagePath is non-empty, for example
     * after setImagePath. Otherwise it falls back to Object's default text.
     */
    @Override
    public String toString() {
        if (!TextUtils.isEmpty(imagePath))
            return "ImageData { imagePath=" + imagePath +
                    ",folderName=" + folderName +
                    ",imageCount=" + imageCount + " }";
        else
            return super.toString();
    }
}
