// Stand-in for the youth banner library's ImageLoaderInterface (com.youth.banner, which no registry
// serves): makes the view for one banner image and loads the image into it.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

public interface ImageLoaderInterface<T extends View> {

    void displayImage(Context context, Object path, T imageView);

    T createImageView(Context context, Object path);
}
