/*
 * On each broadcast it receives, it starts GetNetIPService, GetUrlSerice and YWIMKitService when
 * the network is available. It starts UploadLogService and TimeTickService whenever they are not
 * running. When the device is offline and the app is in the foreground, it broadcasts an in-app
 * connectivity alert.
 */
package com.elvelin.framework.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvelin.framework.service.GetNetIPService;
import com.elvelin.framework.service.GetUrlSerice;
import com.elvelin.framework.service.TimeTickService;
import com.elvelin.framework.service.UploadLogService;
import com.elvelin.framework.service.YWIMKitService;
import com.elvelin.framework.util.LogUtil;
import com.elvelin.framework.util.CommonUtils;

/**
 *
 * 网络情况监听器.
 *
 */
public class ConnectivityReceiver extends BroadcastReceiver {
    private String logTag = getClass().getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
          LogUtil.log(logTag, "onReceive()");

        // These three are started on every broadcast while online, and startService on a running
        // service just delivers another start request.
        if(CommonUtils.isNetworkAvailable()){
            Intent getNetIPIntent = new Intent(context,GetNetIPService.class);
            context.startService(getNetIPIntent);

            Intent getUrlIntent = new Intent(context,GetUrlSerice.class);
            context.startService(getUrlIntent);
            
            Intent ywIntent = new Intent(context,YWIMKitService.class);
            context.startService(ywIntent);
        }

        // Started whatever the network state, and only when the running check reports the service
        // is down.
        if(!CommonUtils.isServiceRunning(UploadLogService.class.getName())){
            Intent uploadLogIntent = new Intent(context,UploadLogService.class);
            context.startService(uploadLogIntent);
        }

        if(!CommonUtils.isServiceRunning(TimeTickService.class.getName())){
            Intent timeTickIntent = new Intent(context,TimeTickService.class);
            context.startService(timeTickIntent);
        }

        // The alert goes out only when offline and in the foreground, so losing the network while
        // in the background stays silent.
        if(!CommonUtils.isNetworkAvailable()&& CommonUtils.isAppInForeground()){
            Intent connectivityAlertIntent = new Intent("com.elvelin.vip.logistics.ACTION_CONNECTVITY_ALERT");
            context.sendBroadcast(connectivityAlertIntent);
        }
    }
}
