/*
 * Loads an image from the app's assets as a Drawable, falling back to an empty transparent one so
 * callers never handle a null.
 */
package cn.org.bjca.ocr.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

public final class AssetImageUtil {

    /** The image at the asset path; a transparent drawable when it can't be read, never null. */
    public static Drawable loadDrawable(Context context, String path) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            // decodeStream gives null for data that isn't an image; that case, like an
            // IOException, ends in the transparent fallback.
            if (bitmap != null) {
                return new BitmapDrawable(context.getResources(), bitmap);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closed in finally so the stream is released both after the early return and on
            // failure.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return new ColorDrawable(Color.TRANSPARENT);
    }
}
