package com.mivovel.coffeemugphotoframes.util;

import java.io.File;

public class MediaHelper {

    // With delete set, removes the image file at path if it is still there.
    public static void removeImage(String path, boolean delete) {
        File file = new File(path);
        // A false delete flag, a missing file or a failed delete all leave things as they are.
        if (delete && file.exists()) file.delete();
    }
}
