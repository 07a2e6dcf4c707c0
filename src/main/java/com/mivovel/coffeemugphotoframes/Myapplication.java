/*
 * Runs once at process start, before any activity: it initializes the mobile ads SDK and sets up
 * the shared static ImageLoader that screens use to display images. Images show the launcher icon
 * while loading, for empty URIs and on failure, and are cached both in memory and on disk.
 */
package com.mivovel.coffeemugphotoframes;

import android.app.Application;

import com.google.android.gms.ads.MobileAds;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class Myapplication extends Application {

    public static ImageLoader imageLoader;
    private static Myapplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // load the AsyncTask class early
        try {
            // Any failure is swallowed, so application start carries on regardless.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable e) {
        }
        instance = this;

        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        imageLoader = ImageLoader.getInstance();
        DisplayImageOptions imageLoaderDisplayOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.ic_launcher)
                .showImageForEmptyUri(R.mipmap.ic_launcher)
                .showImageOnFail(R.mipmap.ic_launcher)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(false)
                .build();
        // Both caches are capped at 50 * 1024 * 1024 = 52,428,800 bytes, five threads load images,
        // and only one size of each image is kept in memory.
        ImageLoaderConfiguration imageLoaderParams = new ImageLoaderConfiguration.Builder(getApplicationContext()).defaultDisplayImageOptions(imageLoaderDisplayOptions)
                .memoryCacheSize(50 * 1024 * 1024)
                .diskCacheSize(50 * 1024 * 1024)
                .threadPoolSize(5)
                .denyCacheImageMultipleSizesInMemory()
                .build();

        // The loader must be set up here before any activity calls imageLoader.displayImage to load an image.
        imageLoader.init(imageLoaderParams);

    }
}
