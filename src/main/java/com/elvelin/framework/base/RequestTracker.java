/*
 * Counts requests registered with addPending and, once the same number of onComplete calls have
 * arrived, hides progress and runs the callback unless any request reported failure.
 */
package com.elvelin.framework.base;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Counts pending requests and runs the callback once all of them have completed successfully.
 */
public class RequestTracker {

    AtomicInteger startCount = new AtomicInteger();

    AtomicInteger finishCount = new AtomicInteger();

    AtomicBoolean shouldRun = new AtomicBoolean(true);

    ActivityCallback callback;

    public RequestTracker(ActivityCallback callback) {
        this.callback = callback;
    }

    public void runOrWait() {
        // With nothing pending, the callback runs at once; otherwise only progress is shown and
        // the last onComplete runs the callback later.
        if(startCount.get() != 0)
            callback.showProgress();
        else
            callback.run();
    }

    public void addPending() {
        startCount.addAndGet(1);
    }

    public void onComplete(boolean result) {
        int count = finishCount.addAndGet(1);
        if(!result) {
            shouldRun.set(result);
        }
        // For example, with two requests pending, the second onComplete makes count 2, which
        // equals startCount, so the callback runs once if both requests succeeded.
        if (count == startCount.get()){
            callback.hideProgress();
            if(shouldRun.get())
            callback.run();
        }
    }

    public void showToast(String msg) {
        callback.showToast3(msg);
    }

    public void showToast(int id) {
        callback.showToast2(id);
    }
}
