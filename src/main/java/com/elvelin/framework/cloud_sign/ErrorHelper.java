/*
 * Turns SDK error messages into feedback for the user. The few messages known to mapErrorMessage
 * become a dialog with recovery instructions and a single dismiss button, and every other message
 * is shown as a toast.
 */
package com.elvelin.framework.cloud_sign;

import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.elvelin.framework.util.ToastUtils;

public class ErrorHelper {
    public static void showError(Context context, String errorMsg) {
        String specialMsg = mapErrorMessage(errorMsg);
        if (specialMsg != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);

            builder.setMessage(specialMsg)
                    .setPositiveButton("我知道了", null)
                    .show();
        } else {
            ToastUtils.showToast(errorMsg);
        }
    }

    /**
     * Returns null for unknown or null messages, which selects the toast path. Two different
     * messages share the same certificate-recovery instructions.
     */
    private static String mapErrorMessage(String errorMsg) {
        if ("设备信息查询失败".equals(errorMsg)) {
            return "请您点击设置-清除已失效的云签章证书-点云签章-找回证书";
        }

        if ("登录失败".equals(errorMsg)) {
            return "请您点击设置-清除已失效的云签章证书-点云签章-找回证书";
        }

        if ("用户证书发生变化，请重新添加签名任务".equals(errorMsg)) {
            return "请您刷新页面，重新生成二维码，在完成扫码之前请勿关闭二维码或页面";
        }
        return null;
    }
}
