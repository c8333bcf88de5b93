/*
 * Displays a single seal image in an alert dialog. create stores the name and data URI on a fresh
 * instance, and onCreateDialog builds an ImageView from decode under that title. The confirm
 * button has no listener, so it only dismisses. decode is static so the seal grid can reuse it.
 */
package com.elvelin.framework.cloud_sign;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.Base64;
import android.widget.ImageView;

import com.elvelin.vip.logistics.R;

/**
 * Shows one seal: its name as the title and its image, a data:image/png;base64 URI.
 */
public class CloundSignImageDialog extends DialogFragment {

    private String name;
    private String imgurl;

    public static CloundSignImageDialog create(String name, String imgurl) {
        CloundSignImageDialog dialog = new CloundSignImageDialog();
        // Values are kept in plain fields, not in the fragment's arguments.
        dialog.name = name;
        dialog.imgurl = imgurl;
        return dialog;
    }

    /** The picture of a data URI, or null. */
    static Bitmap decode(String imgurl) {
        // Without a comma there is no payload; null makes setImageBitmap show no picture.
        if (imgurl == null || imgurl.indexOf(',') < 0) {
            return null;
        }
        // Everything after the first comma is the Base64 body; Base64.decode throws on malformed
        // text, and decodeByteArray returns null for bytes that are not an image.
        byte[] bytes = Base64.decode(imgurl.substring(imgurl.indexOf(',') + 1), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ImageView image = new ImageView(getActivity());
        image.setImageBitmap(decode(imgurl));
        return new AlertDialog.Builder(getActivity())
                .setTitle(name)
                .setView(image)
                .setPositiveButton(R.string.confirm, null)
                .create();
    }
}
