/*
 * Turns a local file into a Uri: a FileProvider content Uri on Android N and later, a plain file
 * Uri on older versions, or null when building it throws.
 */
package com.mimelix.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileUtil {
    public static Uri getUriForFile(Context context, File file) {
        Uri fileUri = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // The authority is the package name plus ".fileprovider". Without a matching
                // FileProvider for it, this throws and null is returned.
                fileUri = FileProvider.getUriForFile(context, context.getPackageName()+".fileprovider", file);
            } else {
                fileUri = Uri.fromFile(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return fileUri;
    }
}
