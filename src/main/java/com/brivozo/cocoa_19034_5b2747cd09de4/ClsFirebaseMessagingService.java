/*
 * Turns each incoming push into a notification that reopens MainActivity with the push data, but
 * only while alarms are enabled. It also forwards the badge count to a running MainActivity.
 */
package com.brivozo.cocoa_19034_5b2747cd09de4;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.Map;

public class ClsFirebaseMessagingService extends FirebaseMessagingService {
    /** 푸시 수신: 데이터 키 title, message, url, badge */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Map<String, String> data = remoteMessage.getData();
        // The setting gates only the notification; the badge update below runs regardless.
        if (new ClsSetting(this).getUseAlarm()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Copied into a HashMap so the extra is Serializable; MainWebView reads its url to
            // pick the first page.
            intent.putExtra("pushData", new HashMap<>(data));
            // Milliseconds truncated to int serve as both the notification id and the
            // PendingIntent request code, so each push gets its own entry and intent.
            int id = (int) System.currentTimeMillis();
            Notification notification = new Notification.Builder(this, "notification_channel")
                    .setSmallIcon(R.drawable.tab_alarm)
                    .setContentTitle(data.get("title"))
                    .setContentText(data.get("message"))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(this, id, intent, PendingIntent.FLAG_IMMUTABLE))
                    .build();
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(id, notification);
        }
        // 실행 중인 앱의 알림 탭 배지와 아이콘 배지
        String badge = data.get("badge");
        if (MainActivity.mainActivity != null && badge != null) {
            // This callback runs off the main thread, hence runOnUiThread. badge must be decimal
            // integer text.
            MainActivity.mainActivity.runOnUiThread(() -> MainActivity.mainActivity.setPushCount(Integer.parseInt(badge), false));
        }
    }
}
