/*
 * Receives Firebase data messages, URL-decodes their fields, and posts a system notification that
 * opens the Splash activity with those fields as extras. Messages carrying an isFlareLane key are
 * ignored. The numeric title selects the branch and the per-type on/off flag in the stored
 * alarm_setting string. Types 3 to 5 carry message, desc, url and seqno and are checked against
 * the last stored seqno to drop repeats; all other types only mark the intent as a web link and
 * show msg. onNewToken stores the current push token in preferences.
 */
package com.PelmeRa.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.PelmeRa.R;
import com.PelmeRa.Splash;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.common.PrefsUtil;

import java.net.URLDecoder;

public class FCMService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // 플레어레인 데이터는 수신하지 않도록 처리
        if(remoteMessage.getData().containsKey("isFlareLane")) {
            return;
        }

        // Any exception below, including a non-numeric title or an out-of-range type index, is
        // caught and logged, so the message is dropped without a notification.
        try {
            String title = "";
            String message = "";
            String url = "";
            String desc = "";
            String seqno = "";
            String msg = "";
            int type = 0;

            // Keys can arrive in any order, so every field is gathered before anything is built.
            // Unknown keys are ignored, and absent keys keep their empty defaults, with type
            // staying 0.
            for (String key: remoteMessage.getData().keySet()) {
                String value = remoteMessage.getData().get(key);
                switch(key) {
                    case "title":
                        try {
                            // If decoding fails, the raw value is kept, because value is only
                            // overwritten when decode returns.
                            value = URLDecoder.decode(value, "UTF-8");
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                        title = value;
                        // title carries a number rather than display text. It becomes type, which
                        // selects the branch, the preference flag, the notification id and the
                        // PendingIntent request code.
                        type = Integer.parseInt(title);
                        break;
                    case "message":
                        try {
                            value = URLDecoder.decode(value, "UTF-8");
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                        message = value;
                        break;
                    case "url":
                        try {
                            value = URLDecoder.decode(value, "UTF-8");
                        } catch(Exception e) {}

                        // scheme 이 없는 경우 http:// 추가
                        if(!TextUtils.isEmpty(value) && !value.startsWith("http://") && !value.startsWith("https://")) {
                            value = "http://" + value;
                        }
                        url = value;
                        break;
                    case "desc":
                        try {
                            value = URLDecoder.decode(value, "UTF-8");
                        } catch(Exception e) {}
                        desc = value;
                        break;
                    case "seqno":
                        try {
                            value = URLDecoder.decode(value, "UTF-8");
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                        seqno = value;
                        break;
                    case "msg":
                        try {
                            value = URLDecoder.decode(value, "UTF-8");
                        } catch(Exception e) {
                            e.printStackTrace();
                        }
                        msg = value;
                        break;
                }
            }

            // Holds one character per type, indexed by type. With the value 000110, types 3 and 4
            // are shown and type 5 is not. With the six-character default, a type outside 0 to 5
            // makes charAt throw, and the outer catch handles it.
            String alarmSetting = PrefsUtil.getPref(this, "alarm_setting", "com.PelmeRa", "000000");
            NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

            if(type == 3 || type == 4 || type == 5) {

                // 중복 푸시 여부 처리
                if(isDuplicateSeqno(seqno)) {
                    return;
                }

                Intent intent = createSplashIntent(title);
                intent.putExtra("is_push", true);
                intent.putExtra("message", message);
                intent.putExtra("desc", desc);
                intent.putExtra("url", url);
                intent.putExtra("seqno", seqno);

                NotificationCompat.Builder notificationBuilder = buildNotification(message, intent, type);

                if (alarmSetting.charAt(type) == '1') {
                    // Using type as the notification id means a new push of the same type replaces
                    // the earlier notification instead of adding another.
                    nm.notify(type, notificationBuilder.build());
                }

            } else {
                Intent intent = createSplashIntent(title);
                intent.putExtra("is_web_link", true);

                NotificationCompat.Builder notificationBuilder = buildNotification(msg, intent, type);

                if (alarmSetting.charAt(type) == '1') {
                    nm.notify(type, notificationBuilder.build());
                }
            }

        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        PrefsUtil.setStringPref(this, "push_token", "com.PelmeRa", token);
    }

    /**
     * Only the most recent seqno is remembered, so a repeat is caught only if no other seqno
     * arrived in between. Each new seqno overwrites the stored one.
     */
    private boolean isDuplicateSeqno(String seqno) {
        String prevSeqno = PrefsUtil.getPref(this, "push_seqno", "com.PelmeRa", "");
        if(prevSeqno.equals(seqno)) {
            return true;
        }

        PrefsUtil.setStringPref(this, "push_seqno", "com.PelmeRa", seqno);
        return false;
    }

    private Intent createSplashIntent(String title) {
        // CLEAR_TOP with SINGLE_TOP reuses a running Splash instead of stacking a new one.
        // NEW_TASK is needed because a service has no task of its own in which to start an
        // activity.
        return new Intent(this, Splash.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("title", title);
    }

    private NotificationCompat.Builder buildNotification(String message, Intent intent, int type) {
        Spanned spannedMessage;
        // API 26 and later use the flag-taking fromHtml in legacy mode; older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            spannedMessage = Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spannedMessage = Html.fromHtml(message);
        }

        // On Android 8 and later, the notification is shown only if a channel with this id is
        // registered with the system.
        String CHANNEL_ID = "MileNix";

        // The request code is type, and FLAG_UPDATE_CURRENT replaces the extras of an earlier
        // pending intent with the same code. Tapping an older notification of that type therefore
        // opens with the latest extras.
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentIntent(PendingIntent.getActivity(this, type, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .setContentTitle("Acme 알림")
                .setContentText(spannedMessage)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(spannedMessage))
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.push))
                .setColor(Color.BLACK)
                .setLights(Color.BLACK, 1000, 300)
                .setPriority(Notification.PRIORITY_MAX)
                .setSmallIcon(R.drawable.push);
    }
}
