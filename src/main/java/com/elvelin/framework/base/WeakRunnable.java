package com.elvelin.framework.base;

import android.util.Log;

import java.lang.ref.WeakReference;

/**
 * Runnable that holds its target weakly and only executes while the target is still alive.
 */
public abstract class WeakRunnable<T> implements Runnable {

    WeakReference<T> ref;

    public WeakRunnable(T t){
        ref = new WeakReference<>(t);
    }

    @Override
    public void run() {
        // Once the target is collected, execute is skipped and onRefNull runs instead.
        if(ref.get() != null)
            execute();
        else
            onRefNull();
    }
    protected abstract void execute();

    /**
     * The default only logs.
     */
    protected void onRefNull(){
        Log.e("BaseRunnable","onRefNull");
    }

    protected T getRef(){
        return ref.get();
    }
}
