/*
 * Shows one image picked at random from the jpg or png files in the app's private "img" folder.
 * The chosen file is turned into a URI by FileUtil and set on the layout's single ImageView. Any
 * failure, a missing folder included, ends in the catch and leaves the image unset.
 */
package com.mimelix.plugin.ui;

import android.os.Bundle;
import android.widget.ImageView;

import com.mimelix.plugin.R;
import com.mimelix.util.FileUtil;
import com.qihoo360.replugin.loader.a.PluginActivity;

import java.io.File;
import java.io.FilenameFilter;

public class BlankActivity extends PluginActivity {

    ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blank);

        imageView = (ImageView)findViewById(R.id.imageView);

        try{
            File[] imgs = new File(getFilesDir() + File.separator + "img").listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {

                    filename = filename.toLowerCase();
                    return filename.endsWith("jpg") || filename.endsWith("png");
                }
            });

            // With 3 images, random()*3 lies in [0, 3) and rounds to 0, 1, 2 or 3. The value 3 is
            // reset to 0 below, which keeps the index in range.
            int x = (int)Math.round(Math.random() * imgs.length);
            if (x >= imgs.length) {
                x = 0;
            }

            imageView.setImageURI(FileUtil.getUriForFile(this, imgs[x]));
        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
