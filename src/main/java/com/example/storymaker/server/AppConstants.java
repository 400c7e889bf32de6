/*
 * Endpoint paths that AppRestClient appends to the base URL string resource.
 */
package com.example.storymaker.server;

public class AppConstants {



    public  static final String category="getcategoryapi.php";
    public  static final String sticker="getstickerapi.php";
    public  static final String storie="getframefromcategoryapi.php";



}
