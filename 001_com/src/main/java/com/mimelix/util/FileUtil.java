package com.mimelix.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import java.io.File;

public class FileUtil {

    public static Uri getUriForFile(Context context, File f ){
        Uri uri = null;
        try {
            if(Build.VERSION.SDK_INT >= 24){

                uri = FileProvider.getUriForFile(
                        context,
                        context.getPackageName() + ".fileprovider", f);

            }else{
                uri = Uri.fromFile(f);
            }
            DevIdUtil.LogStr( "uri:" + uri.toString());
        } catch (Exception e) {
            e.printStackTrace();
            uri = null;
        }
        return uri;
    }


}
