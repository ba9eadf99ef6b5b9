// Stand-in for xUtils 2's BitmapUtils, which no registry serves: display hands the URL on to
// Universal-Image-Loader, which EYESApplication initialises.
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BitmapUtils {

    public BitmapUtils(Context context) {
    }

    public void display(ImageView container, String uri) {
        ImageLoader.getInstance().displayImage(uri, container);
    }
}
