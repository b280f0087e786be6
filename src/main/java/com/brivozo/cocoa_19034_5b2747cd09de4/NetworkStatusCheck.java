/*
 * On each connectivity broadcast, shows the network_status_check text as a toast only when no
 * connected network is active; getting a connection back shows nothing.
 */
package com.brivozo.cocoa_19034_5b2747cd09de4;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NetworkStatusCheck extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // 연결이 끊기면 안내
        ClsCommon clsCommon = new ClsCommon(context);
        if (!clsCommon.getNetworkConnectionStatus()) {
            clsCommon.showToast(context, new ClsLang(context).getLang("network_status_check"));
        }
    }
}
