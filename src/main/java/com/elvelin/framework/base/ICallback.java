package com.elvelin.framework.base;

/**
 * Progress and result of one request: onStart, then onCall or onError, then onEnd.
 */
public interface ICallback<T> {
    void onStart();

    void onEnd();

    void onError(Throwable t);

    void onCall(T data);
}
