/* Stand-in for ImagePicker's ImageLoader: how the picker shows an image file in an ImageView (the app plugs
 * in its own, e.g. Glide-based). */
package com.lzy.imagepicker.loader;

import android.app.Activity;
import android.widget.ImageView;

public interface ImageLoader {
    void displayImage(Activity activity, String path, ImageView imageView, int width, int height);
}
