package com.mivovel.coffeemugphotoframes;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

/**
 * Order matters: a grid position becomes frameIndex and then indexes this array, so frameIndex
 * must stay below its length.
 */
public class AppUtils {

    public static int[] frameImages = {R.drawable.frame1, R.drawable.frame2, R.drawable.frame3};

    // The frame chosen on the launcher screen.
    public static int frameIndex;

    // Frames_AddPhoto_Activity opens the preview after a crop only while this is 0.
    public static int previewState = 0;

    // The path of the saved framed image.
    public static String imagePath;

    /**
     * False when there is no active network, since getActiveNetworkInfo gives null then, or when
     * that network is not yet connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    // Asks the media scanner to pick up a new file, or to drop a deleted one.
    public static void refreshGallery(Context context, Uri fileUri) {
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
    }
}
