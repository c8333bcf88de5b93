/*
 * Base fragment with toast helpers that post to the application's handler and a progress dialog
 * held in mProgressDialog. showProgressDialog reuses a dialog that is already showing and only
 * updates its text; otherwise it builds a new one on the host activity. onDestroyView hides the
 * dialog before the view goes away, and the other lifecycle overrides only call super.
 */
package com.elvelin.framework.base;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvelin.vip.MaisidiApplication;
import com.elvelin.vip.logistics.R;

public class SuperFragment extends Fragment {
	private String tag = getClass().getSimpleName();

	/**
	 * 显示吐丝
	 */
	public void showToast(String message) {
		// Same what 0 and what 1 codes as the activity helpers, so both kinds of screen go through
		// one handler.
		MaisidiApplication.getInstance().handler.obtainMessage(0, message).sendToTarget();
	}

	/**
	 * 显示吐丝
	 */
	public void showToast(int resId) {
		MaisidiApplication.getInstance().handler.obtainMessage(0, resId).sendToTarget();
	}

	/**
	 * 显示自定义样式吐丝
	 */
	public void showToastCustom(Object o) {
		MaisidiApplication.getInstance().handler.obtainMessage(1, o).sendToTarget();
	}

	/**
	 * Public and shared by the show and hide methods; hiding keeps the reference.
	 */
	public ProgressDialog mProgressDialog;

	/**
	 * 显示等待
	 */
	public void showProgressDialog(int resId) {
		showProgressDialog(resId, false);
	}

	/**
	 * 显示等待
	 */
	public void showProgressDialog(int resId, boolean cancelable) {
		String msg = null;
		try {
			// A failed lookup leaves msg null, which then becomes the loading string.
			msg = getString(resId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		showProgressDialog(msg, cancelable);
	}

	public void showProgressDialog(String message, boolean cancelable) {
		// When a dialog is already up only its message changes, and the cancelable argument is
		// ignored.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.setMessage(TextUtils.isEmpty(message) ? getString(R.string.loading) : message);
		} else {
			// Needs an attached fragment, because getActivity supplies the dialog's context.
			mProgressDialog = new ProgressDialog(getActivity());
			mProgressDialog.setMessage(TextUtils.isEmpty(message) ? getString(R.string.loading) : message);
			mProgressDialog.setCancelable(cancelable);
			mProgressDialog.show();
		}
	}

	public void hideProgressDialog() {
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onDestroyView() {
		// Runs before super so a visible dialog is closed while the fragment is still attached.
		hideProgressDialog();
		super.onDestroyView();
	}
}
