/*
 * Passes ICallback events to a weakly held BaseView, showing and stopping its loading indicator
 * for loadingResId, and ignores each event once the view has been collected.
 */
package com.elvelin.framework.base;

import com.elvelin.framework.util.ErrorMessageUtils;

import java.lang.ref.WeakReference;

public abstract class ViewCallback <T,V extends BaseView> implements ICallback<T>{
    protected WeakReference<V> view;
    /**
     * Stays 0 when the one-argument constructor is used.
     */
    protected int loadingResId;

    public ViewCallback(V view) {
        this.view = new WeakReference<V>(view);
    }

    public ViewCallback(V view,int loadingResId) {
        this(view);
        this.loadingResId = loadingResId;
    }
    @Override
    public void onStart() {
        V v = view.get();
        if (v != null)
            v.showLoading(loadingResId);
    }

    @Override
    public void onEnd() {
        V v = view.get();
        if (v != null)
            v.stopLoading(loadingResId);
    }

    @Override
    public void onError(Throwable t) {
        V v = view.get();
        if (v != null) {
            v.showMsg(ErrorMessageUtils.getErrorMessage(t));
            // Shows the message derived from the throwable, then stops the same loading indicator
            // that onStart showed.
            v.stopLoading(loadingResId);
        }
    }

    @Override
    public void onCall(T data) {
        if (view.get() != null) {
            handleResult(data);
        }
    }

    public abstract void handleResult(T data);

    protected V getView() {
        return view.get();
    }
}
