// Stand-in for androidx.core's NotificationCompat: its Builder and big text style (c_2) wrap android.app.Notification's.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

public class NotificationCompat {
    public static class Builder {
        private final Notification.Builder builder;

        public Builder(Context context, String channelId) {
            builder = new Notification.Builder(context, channelId);
        }

        /** Auto cancel. */
        public Builder e(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public Builder setSound(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        /** Content intent. */
        public Builder h(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        /** Title. */
        public Builder j(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** Text. */
        public Builder i(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public Builder setStyle(c_2 style) {
            builder.setStyle(style.style);
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        /** Colour. */
        public Builder g(int argb) {
            builder.setColor(argb);
            return this;
        }

        public Builder setLights(int argb, int onMs, int offMs) {
            builder.setLights(argb, onMs, offMs);
            return this;
        }

        /** Priority. */
        public Builder k(int priority) {
            builder.setPriority(priority);
            return this;
        }

        /** Small icon. */
        public Builder t(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** Build. */
        public Notification b() {
            return builder.build();
        }
    }

    /** Big text style. */
    public static class c_2 {
        final Notification.BigTextStyle style = new Notification.BigTextStyle();

        /** Big text. */
        public c_2 h(CharSequence text) {
            style.bigText(text);
            return this;
        }
    }
}
