/*
 * Runs the feedback form: an AdvicePicsAdapter holds the typed content, the contact and the
 * picture list, and an AdvicePresenter does the requests. Submitting either sends the feedback at
 * once or first uploads pictures; onUploadedPic then sends it, and onAdviceDone closes the screen.
 * Tapping a picture slot records its position, opens the gallery, and the chosen image's file path
 * replaces that slot. subscribe and unsubscribe bracket the presenter's work between onCreate and
 * onDestroy.
 */
package com.elvelin.framework.advice;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.repository.bean.local.UploadingImgBean;
import com.elvelin.framework.repository.source.CompositeDataSource;
import com.elvelin.framework.repository.source.HttpDataSource;
import com.elvelin.framework.repository.source.MemoryDataSource;
import com.elvelin.vip.logistics.R;

import java.util.ArrayList;

/**
 * 意见反馈:内容(n/100)、最多3张图片、联系方式。有未上传的图片时先上传(AddReBackImgs),再提交(AddReBackInfo)。
 */
public class AdviceActivity extends SuperActivity implements AdviceContract.View, View.OnClickListener,
        AdvicePicsAdapter.OnItemOpListener {

    /**
     * Request code of the gallery pick; onActivityResult ignores results carrying any other code.
     */
    private static final int REQ_PICK = 1;

    private AdviceContract.Presenter presenter;
    private AdvicePicsAdapter adapter;
    /**
     * Slot of the most recent picture tap; onActivityResult reads it to know which slot the picked
     * file replaces, so only one pick can be pending.
     */
    private int pickPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advice_pics);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        // The custom action bar layout supplies the actionbar_title and actionbar_back views
        // looked up below.
        getSupportActionBar().setCustomView(getLayoutInflater().inflate(R.layout.actionbar_view, null));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        ((TextView) findViewById(R.id.actionbar_title)).setText(R.string.myset_sug);
        findViewById(R.id.actionbar_back).setOnClickListener(this);
        findViewById(R.id.advice_submit).setOnClickListener(this);

        RecyclerView list = (RecyclerView) findViewById(R.id.advice_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AdvicePicsAdapter(this);
        adapter.setOnItemOpListener(this);
        list.setAdapter(adapter);
        // The presenter field is set only through setPresenter, so this constructor must lead to
        // that call before subscribe runs on the next line.
        new AdvicePresenter(this, CompositeDataSource.create(MemoryDataSource.getInstance(), HttpDataSource.getInstance(), null, null));
        presenter.subscribe();
    }

    @Override
    public void onDestroy() {
        // Unsubscribe before the activity is torn down, so the presenter stops calling back into
        // it.
        presenter.unsubscribe();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.actionbar_back:
                finish();
                break;
            case R.id.advice_submit:
                // isEmpty is true for both null and "", so a blank form never reaches the
                // presenter.
                if (TextUtils.isEmpty(adapter.content)) {
                    showToast(R.string.login_advice_hint);
                } else if (hasPicsToUpload()) {
                    // Only uploads here; the feedback itself is sent from onUploadedPic once the
                    // presenter reports the upload done.
                    presenter.uploadPics(adapter.mPicData);
                } else {
                    presenter.advice(adapter.content, adapter.contact, adapter.mPicData);
                }
                break;
        }
    }

    /**
     * True as soon as any picture still needs uploading; a null list, or one whose pictures are
     * all uploaded, gives false. With one uploaded and one new picture the loop returns true on
     * the second.
     */
    private boolean hasPicsToUpload() {
        if (adapter.mPicData != null)
            for (UploadingImgBean pic : adapter.mPicData)
                if (pic.needsUpload()) return true;
        return false;
    }

    @Override
    public void onItemClick(int position, UploadingImgBean bean) {
        pickPosition = position;
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), REQ_PICK);
    }

    @Override
    public boolean onItemRemoving(int position, UploadingImgBean bean) {
        adapter.remove(bean);
        return true;
    }

    @Override
    public void onAdviceChanged() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks, other request codes and results without a URI leave the slot unchanged.
        if (requestCode == REQ_PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            ArrayList<String> files = new ArrayList<>();
            // replace takes a list of paths, so the single picked path is wrapped in one.
            files.add(filePath(data.getData()));
            adapter.replace(pickPosition, files);
        }
    }

    /**
     * A file URI yields its path directly; other URIs are looked up in MediaStore's DATA column
     * and the first row's value is used. If the query gives no cursor or no row, the URI's own
     * path is the fallback.
     */
    private String filePath(Uri uri) {
        if ("file".equals(uri.getScheme()))
            return uri.getPath();
        try (Cursor cursor = getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst())
                return cursor.getString(0);
        }
        return uri.getPath();
    }

    @Override
    public void setPresenter(AdviceContract.Presenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onUploadedPic() {
        // Sends the feedback with the adapter's current content, contact and picture list.
        presenter.advice(adapter.content, adapter.contact, adapter.mPicData);
    }

    @Override
    public void onAdviceDone() {
        finish();
    }

    @Override
    public void showLoading(int loadingResId) {
        // The requested resource id is ignored; the dialog always shows R.string.loading.
        showProgressDialog(R.string.loading);
    }

    @Override
    public void stopLoading(int loadingResId) {
        hideProgressDialog();
    }

    @Override
    public void showMsg(String msg) {
        showToast(msg);
    }
}
