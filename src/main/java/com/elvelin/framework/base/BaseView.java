package com.elvelin.framework.base;

/**
 * A screen that shows a request's loading state and messages.
 */
public interface BaseView {
    void showLoading(int loadingResId);

    void stopLoading(int loadingResId);

    void showMsg(String msg);
}
