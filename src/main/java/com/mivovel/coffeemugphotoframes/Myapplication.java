package com.mivovel.coffeemugphotoframes;

import android.app.Application;

import com.a.a.b.c_2;
import com.a.a.b.d_2;
import com.a.a.b.e_2;
import com.google.android.gms.ads.MobileAds;

public class Myapplication extends Application {

    public static d_2 imageLoader;
    private static Myapplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // load the AsyncTask class early
        try {
            // Loading AsyncTask early means its class is initialised on the main thread before any
            // library uses it. Any failure is ignored.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable e) {
        }
        instance = this;

        MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

        imageLoader = d_2.a();
        c_2 imageLoaderDisplayOptions = new c_2.a_2().b(R.mipmap.ic_launcher)
                .c(R.mipmap.ic_launcher)
                .a(R.mipmap.ic_launcher)
                .a(true)
                .c(true)
                .b(false)
                .a();
        // The two 50 * 1024 * 1024 values are 52,428,800 bytes, i.e. 50 MB each.
        e_2 imageLoaderParams = new e_2.a_2(getApplicationContext()).a(imageLoaderDisplayOptions)
                .b(50 * 1024 * 1024)
                .c(50 * 1024 * 1024)
                .a(5)
                .a()
                .b();

        // The loader must be set up here before any activity calls imageLoader.a to load an image.
        imageLoader.a(imageLoaderParams);

    }
}
