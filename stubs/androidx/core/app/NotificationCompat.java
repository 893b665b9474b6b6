package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the support notification builder, over the platform one: mNotification is the
 * notification whose icon, ticker, defaults and flags are carried over.
 */
public class NotificationCompat {
    public static class Builder {
        private final Context context;
        private Bitmap largeIcon;
        private CharSequence contentTitle;
        private CharSequence contentText;
        private PendingIntent contentIntent;
        public Notification mNotification = new Notification();

        public Builder(Context context) {
            this.context = context;
            mNotification.when = System.currentTimeMillis();
        }

        public Builder setContentTitle(CharSequence title) {
            contentTitle = title;
            return this;
        }

        public Builder setContentText(CharSequence text) {
            contentText = text;
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            contentIntent = intent;
            return this;
        }

        public Builder setSmallIcon(int icon) {
            mNotification.icon = icon;
            return this;
        }

        public Builder setTicker(CharSequence tickerText) {
            mNotification.tickerText = tickerText;
            return this;
        }

        public Builder setLargeIcon(Bitmap icon) {
            largeIcon = icon;
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            if (autoCancel) {
                mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            } else {
                mNotification.flags &= ~Notification.FLAG_AUTO_CANCEL;
            }
            return this;
        }

        /**
         * Only when, icon, ticker, title, text, intent, large icon, defaults and flags carry over,
         * unlike the library's builder, which also offers channels, styles, actions and priority.
         */
        public Notification build() {
            Notification notification = new Notification.Builder(context)
                    .setWhen(mNotification.when)
                    .setSmallIcon(mNotification.icon)
                    .setTicker(mNotification.tickerText)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText)
                    .setContentIntent(contentIntent)
                    .setLargeIcon(largeIcon)
                    .setDefaults(mNotification.defaults)
                    .build();
            notification.flags |= mNotification.flags;
            return notification;
        }
    }
}
