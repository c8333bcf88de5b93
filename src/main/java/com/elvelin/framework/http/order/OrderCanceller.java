/*
 * Cancels an order by sending {"OrderNO": id} as a "CancelOrder" call to the order endpoint
 * through AsyncHttpUtils. The reply callback dismisses the loading dialog. It broadcasts the
 * order-finish action when Code is "0000" and shows the server's Message as a toast whatever the
 * code. The context passed to the constructor is later cast to SuperActivity to show those toasts.
 */
package com.elvelin.framework.http.order;

import android.content.Context;
import android.content.Intent;

import com.elvelin.framework.base.SuperActivity;
import com.elvelin.framework.config.ApiConstants;
import com.elvelin.framework.myself.activity.entiy.UserEntity;
import com.elvelin.framework.util.AsyncHttpUtils;
import com.elvelin.framework.util.DialogUtil;
import com.elvelin.framework.util.UserSessionStore;
import com.elvelin.vip.logistics.R;

import org.json.JSONObject;

public class OrderCanceller {
    private UserEntity userEntity;
    private Context context;

    public OrderCanceller(Context context) {
        this.context = context;
        this.userEntity = UserSessionStore.loadUser();
    }

    public void cancelOrder(String orderId) {
        try {
            JSONObject object = new JSONObject();
            object.put("OrderNO", orderId);
            String data = object.toString();

            new AsyncHttpUtils().sendRequest(data, "CancelOrder", ApiConstants.ORDER_URL, new AsyncHttpUtils.OnResponseListener() {
                @Override
                public void onResponse(int statusCode, String data, Throwable e) {
                    try {
                        DialogUtil.dismissLoading();
                        // A null body shows the generic data-error toast and returns before any
                        // parsing.
                        if (data == null) {
                            SuperActivity superActivity = (SuperActivity) context;
                            superActivity.showToast(R.string.dataerr);
                            return;
                        }
                        JSONObject myobject = new JSONObject(data);
                        // A missing Code or Message key throws here, and the catch below only
                        // prints the error, so such a reply shows no toast.
                        String code = myobject.getString("Code");
                        if (code.equals("0000")) {
                            context.sendBroadcast(new Intent("com.elvelin.vip.logistics.ACTION_ORDER_FINISH"));
                        }
                        String msg = myobject.getString("Message");
                        // A context that is not a SuperActivity throws ClassCastException here,
                        // which the catch below prints.
                        SuperActivity superActivity = (SuperActivity) context;
                        superActivity.showToast(msg);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
