/* Stand-in for the SwiftPass pay SDK's PayPlugin: no payment service is reachable here, so a payment is never
 * made; the plugin tells the user so and the order stays unpaid. */
package com.switfpass.pay.activity;

import android.app.Activity;
import android.widget.Toast;

import com.switfpass.pay.bean.RequestMsg;

public class PayPlugin {
    public static void unifiedAppPay(Activity activity, RequestMsg msg) {
        Toast.makeText(activity, "支付未完成", Toast.LENGTH_SHORT).show();
    }
}
