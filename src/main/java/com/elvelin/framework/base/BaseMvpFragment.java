/*
 * Adds page-view analytics, message helpers and one progress dialog on top of SuperFragment. A
 * page counts as started in onResume or when onHiddenChanged shows it, and as ended in onPause or
 * when it is hidden. isStatisticsing records whether a start is open, so each start is paired with
 * one end. needStatistics gates every analytics call and may only be turned off while no page is
 * being counted. progressDialog is shared by showProgressDialog and dismissProgressDialog, and at
 * most one instance is held at a time.
 */
package com.elvelin.framework.base;

import android.app.ProgressDialog;
import android.support.annotation.StringRes;
import android.view.inputmethod.InputMethodManager;

import com.umeng.analytics.MobclickAgent;

public class BaseMvpFragment extends SuperFragment {

    /**
     * Defaults to true, so every subclass is counted unless it opts out before its first onResume.
     */
    private boolean needStatistics = true;
    /**
     * True between a page-start call and its matching page-end call.
     */
    private boolean isStatisticsing;

    public boolean isNeedStatistics() {
        return needStatistics;
    }

    public void setNeedStatistics(boolean needStatistics) {
        // Turning statistics off mid-count would leave a started page with no end call, so this
        // throws, and the message asks for the setting to go in onCreate. Turning it on is always
        // allowed.
        if (isStatisticsing && !needStatistics){
            throw new RuntimeException("不可以在统计期间设置不需要统计,请将设置代码放到onCreate中");
        }
        this.needStatistics = needStatistics;
    }

    public boolean isStatisticsing() {
        return isStatisticsing;
    }

    public void showMsg(@StringRes int messageId) {
        this.showMsg(this.getString(messageId));
    }

    public void showMsg(String message) {
        this.showToast(message);
    }

    /**
     * Needs an attached fragment, because it reads the host activity's decor view window token;
     * flag 0 requests no special hide behaviour.
     */
    public void hideSoftInput() {
        ((InputMethodManager) this.getContext().getSystemService("input_method")).hideSoftInputFromWindow(this.getActivity().getWindow().getDecorView().getWindowToken(), 0);
    }

    public void showLoading(@StringRes int messageId) {
    }

    public void stopLoading(@StringRes int messageId) {
    }

    /**
     * Both the start and end calls use this name, so an override should return the same value each
     * time.
     */
    protected String getFragmentName() {
        return this.getClass().getSimpleName();
    }

    public void onResume() {
        // A hidden fragment is still resumed with its host, so it is counted only once
        // onHiddenChanged shows it; the isStatisticsing check prevents a second start.
        if (!this.isHidden() && this.needStatistics && !this.isStatisticsing) {
            MobclickAgent.onPageStart(this.getFragmentName());
            this.isStatisticsing = true;
        }

        super.onResume();
    }

    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Showing a fragment that is not yet counted starts the page; hiding a counted one ends
        // it.
        if (!hidden && this.needStatistics && !this.isStatisticsing) {
            MobclickAgent.onPageStart(this.getFragmentName());
            this.isStatisticsing = true;
        } else if (this.needStatistics && this.isStatisticsing) {
            MobclickAgent.onPageEnd(this.getFragmentName());
            this.isStatisticsing = false;
        }

    }

    public void onPause() {
        if (this.needStatistics && this.isStatisticsing) {
            MobclickAgent.onPageEnd(this.getFragmentName());
            this.isStatisticsing = false;
        }

        super.onPause();
    }

    protected ProgressDialog progressDialog;
    protected void showProgressDialog(String msg) {
        // Returns without doing anything when detached, since a dialog needs a context.
        if (getContext() == null) {
            return;
        }
        // Any earlier dialog is dismissed and dropped first, so only one is held at a time.
        if (null != progressDialog) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setIndeterminate(true);
        progressDialog.setMessage(msg);
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    protected void dismissProgressDialog() {
        if (getContext() == null) {
            return;
        }

        if (null != progressDialog) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

}
