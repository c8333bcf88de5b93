/*
 * Abstract base that passes its referent unchanged to the WeakRunnable constructor.
 */
package com.elvelin.framework.base;

public abstract class BaseHolder<T> extends WeakRunnable<T>{

    public BaseHolder(T referent) {
        super(referent);
    }

}
