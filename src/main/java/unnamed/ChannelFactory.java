/*
 * Wraps the NotificationChannel constructor; create and createChannel give the same result. The
 * importance is passed through unchanged, and the class needs Android 8 (API 26) or later.
 */
package unnamed;

import android.app.NotificationChannel;

/**
 * Builds the notification channels of the app's notifications (Android 8 and later).
 */
public class ChannelFactory {

    public static NotificationChannel create(String id, String name, int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static NotificationChannel createChannel(String id, String name, int importance) {
        return create(id, name, importance);
    }
}
