/* Stand-in for ImagePicker's CropImageView: only the crop-frame shape the app names. */
package com.lzy.imagepicker.view;

public class CropImageView {
    public enum Style { RECTANGLE }
}
