/*
 * Wraps a SuperActivity weakly, so every helper here does nothing once the activity is gone;
 * deliver sends data to handleResult while the activity exists and to onRefNull after it has been
 * collected.
 */
package com.elvelin.framework.base;

import android.text.TextUtils;

public class ActivityCallback <T> extends WeakRunnable<SuperActivity>{

    String message;
    public ActivityCallback(SuperActivity t,String msg) {
        super(t);
        this.message = msg;
    }

    @Override
    protected void execute() {

    }

    public void showProgress(){
        // The progress dialog is shown only when there is a message, so a null or empty message
        // skips it.
        if(getRef() != null && !TextUtils.isEmpty(message))
        getRef().showProgressDialog(message);
    }

    public void hideProgress(){
        if(getRef() != null)
        getRef().hideProgressDialog();
    }

    public void deliver(T data){
        if(ref.get() != null)
            handleResult(data);
        else
            onRefNull();
    }

    protected void handleResult(T data){

    }
    public void showToast3(String msg){
        if(getRef() != null) {
            if (!TextUtils.isEmpty(msg)) {
                getRef().showToast(msg);
            }
        }
    }

    public void showToast2(int msgId){
        if(getRef() != null) {
            // A resource id of 0 is taken to mean there is no message to show.
            if (msgId != 0) {
                getRef().showToast(msgId);
            }
        }
    }

    public void finishActivity(){
        if(getRef()!=null) {
            getRef().finish();
        }
    }

    public SuperActivity getActivity(){
        return getRef();
    }
}
