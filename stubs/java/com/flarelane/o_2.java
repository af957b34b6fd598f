// Stand-in for the push SDK's foreground event (served only as an AAR): a push that arrived
// while the app is in front; d() displays it as a system notification.
package com.flarelane;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

public class o_2 {
    private static final String CHANNEL = "flarelane";
    private static int nextId = 1;
    private final Context context;
    private final n_2 push;

    public o_2(Context context, n_2 push) {
        this.context = context;
        this.push = push;
    }

    public void d() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        int icon = context.getApplicationInfo().icon;
        builder.setContentTitle(push.h)
                .setContentText(push.f)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setAutoCancel(true);
        nm.notify(nextId++, builder.build());
    }
}
