package b.f.e;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;

/**
 * Stand-in for the support notification builder, over the platform one: d title, e text,
 * f content intent, N the notification whose icon, ticker, defaults and flags are carried over.
 */
public class g {
    private final Context context;
    private Bitmap largeIcon;
    public CharSequence d;
    public CharSequence e;
    public PendingIntent f;
    public Notification N = new Notification();

    public g(Context context) {
        this.context = context;
        N.when = System.currentTimeMillis();
    }

    public static CharSequence a(CharSequence text) {
        return text;
    }

    public g a(Bitmap icon) {
        largeIcon = icon;
        return this;
    }

    public g a(boolean autoCancel) {
        if (autoCancel) {
            N.flags |= Notification.FLAG_AUTO_CANCEL;
        } else {
            N.flags &= ~Notification.FLAG_AUTO_CANCEL;
        }
        return this;
    }

    public Notification a() {
        Notification notification = new Notification.Builder(context)
                .setWhen(N.when)
                .setSmallIcon(N.icon)
                .setTicker(N.tickerText)
                .setContentTitle(d)
                .setContentText(e)
                .setContentIntent(f)
                .setLargeIcon(largeIcon)
                .setDefaults(N.defaults)
                .build();
        notification.flags |= N.flags;
        return notification;
    }
}
