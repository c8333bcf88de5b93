/*
 * Ties a download callback from the okhttpfinal library to a SuperActivity that is held only by a
 * weak reference, so a pending download does not keep a closed screen in memory. Each override
 * checks that the activity is still reachable before it shows the loading dialog, hides it, or
 * shows the failure toast.
 */
package com.elvelin.framework.cloud_sign;

import android.util.Log;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.vip.logistics.R;

import java.lang.ref.WeakReference;

public class ActivityDownloadCallback extends cn.finalteam.okhttpfinal.b {

    /**
     * Cleared by the garbage collector once the activity is gone, after which getActivity returns
     * null and every UI step is skipped.
     */
    WeakReference<SuperActivity> activityRef;

    public ActivityDownloadCallback(SuperActivity activity) {
        this.activityRef = new WeakReference<>(activity);
    }

    boolean isActivityAlive() {
        return getActivity() != null;
    }

    SuperActivity getActivity() {
        return activityRef.get();
    }

    @Override
    public void a() {
        if (isActivityAlive()) {
            getActivity().showProgressDialog(R.string.loading);
        }
    }

    @Override
    public void a(int progress, long netReadSpeed) {
        // Only logs the percentage, so it needs no alive check.
        Log.e(this.getClass().getCanonicalName(), "下载进度：" + progress);
    }

    @Override
    public void b() {
        if (isActivityAlive()) {
            getActivity().hideProgressDialog();
            getActivity().showToast("下载失败");
        }
    }

    @Override
    public void c() {
        if (isActivityAlive()) {
            getActivity().hideProgressDialog();
        }
    }
}
