/* Stand-in for ImagePicker's ImagePicker settings (both the plain and the scrambled names the app calls):
 * the image loader, selection limit and crop options the picker is set up with. */
package com.lzy.imagepicker;

import com.lzy.imagepicker.loader.ImageLoader;
import com.lzy.imagepicker.view.CropImageView;

public class ImagePicker {
    private static final ImagePicker INSTANCE = new ImagePicker();
    private ImageLoader imageLoader;
    private CropImageView.Style style = CropImageView.Style.RECTANGLE;
    private int selectLimit = 9;
    private boolean multiMode = true;
    private boolean showCamera = true;
    private boolean crop = true;
    private boolean saveRectangle;

    public static ImagePicker getInstance() {
        return INSTANCE;
    }

    public static ImagePicker a() {
        return INSTANCE;
    }

    public void setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void a(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
    }

    public void setStyle(CropImageView.Style style) {
        this.style = style;
    }

    public void a(CropImageView.Style style) {
        this.style = style;
    }

    /** How many images one pick may select. */
    public void a(int selectLimit) {
        this.selectLimit = selectLimit;
    }

    /** Whether a picked image is cropped. */
    public void a(boolean crop) {
        this.crop = crop;
    }

    /** Whether several images may be picked. */
    public void b(boolean multiMode) {
        this.multiMode = multiMode;
    }

    /** Whether the grid offers the camera. */
    public void c(boolean showCamera) {
        this.showCamera = showCamera;
    }

    /** Whether the crop is saved as a rectangle. */
    public void d(boolean saveRectangle) {
        this.saveRectangle = saveRectangle;
    }
}
