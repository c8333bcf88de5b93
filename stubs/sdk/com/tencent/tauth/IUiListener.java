/* Stand-in for the Tencent QQ SDK's IUiListener: the outcome of a QQ sign-in, share or API call. */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError e);

    void onCancel();
}
