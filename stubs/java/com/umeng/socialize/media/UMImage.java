// Stand-in for Umeng social share's UMImage, which no registry serves: the image of a share,
// unused since nothing is sent.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    public UMImage(Context context, String url) {
    }

    public UMImage(Context context, int resId) {
    }
}
