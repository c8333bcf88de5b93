/*
 * Renders the PDF page by page, each page as a bitmap as wide as the screen in an ImageView
 * appended to the pages layout. Any failure while opening or rendering ends in a toast.
 * getContentResId and initView are protected, so a subclass can swap the layout as long as it
 * keeps the title, close and pages views.
 */
package com.elvelin.framework.cloud_sign;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.vip.logistics.R;

import java.io.File;

/**
 * Shows the PDF file named by the extra "data" page by page, under the extra "title".
 */
public class PdfActivity extends SuperActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStatusBarTrans(false);
        setContentView(getContentResId());
        initView();
    }

    protected int getContentResId() {
        return R.layout.pdf_view;
    }

    protected void initView() {
        ((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("title"));
        findViewById(R.id.close).setOnClickListener(v -> finish());
        LinearLayout pages = findViewById(R.id.pages);
        int width = getResources().getDisplayMetrics().widthPixels;
        // Try-with-resources closes the renderer and then the descriptor; a missing "data" extra
        // makes new File throw, which the catch below also handles.
        try (ParcelFileDescriptor fd = ParcelFileDescriptor.open(new File(getIntent().getStringExtra("data")), ParcelFileDescriptor.MODE_READ_ONLY);
             PdfRenderer renderer = new PdfRenderer(fd)) {
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // PdfRenderer allows one open page at a time, so each page is closed before the
                // next opens.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // Height keeps the page's aspect ratio with integer division: width 1080 and a
                    // 595 by 842 page give 1080 * 842 / 595 = 1528.
                    Bitmap bitmap = Bitmap.createBitmap(width, width * page.getHeight() / page.getWidth(), Bitmap.Config.ARGB_8888);
                    // A new ARGB_8888 bitmap is transparent; filling it white gives pages a paper
                    // background.
                    bitmap.eraseColor(Color.WHITE);
                    // With no clip and no transform the page is scaled to fill the whole bitmap.
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    ImageView view = new ImageView(this);
                    view.setImageBitmap(bitmap);
                    view.setAdjustViewBounds(true);
                    pages.addView(view);
                }
            }
        } catch (Exception e) {
            // Pages rendered before a failure stay on screen above the toast.
            showToast("无法打开PDF文件");
        }
    }
}
