package app.jalrera.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * Receives pushes. They carry no content: the notification says only "New message", and a tap hands
 * the push's message reference, the account it is for and the time it stops being valid to MainActivity,
 * which resolves the reference in the unlocked session.
 */
public final class PushService extends FirebaseMessagingService {
    public static final String EXTRA_MESSAGE = "message", EXTRA_USER = "user", EXTRA_EXPIRES_AT = "expiresAt";
    static final String CHANNEL = "messages";

    /** Whether the user turned notifications on and the system lets the app post them. */
    public static boolean notificationsEnabled(Context context) {
        return context.getSharedPreferences("preferences", Context.MODE_PRIVATE).getBoolean("notifications", false)
                && (Build.VERSION.SDK_INT < 33
                        || context.checkSelfPermission("android.permission.POST_NOTIFICATIONS") == PackageManager.PERMISSION_GRANTED)
                && context.getSystemService(NotificationManager.class).areNotificationsEnabled();
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        var data = message.getData();
        String reference = data.get(EXTRA_MESSAGE);
        if (reference == null || data.get(EXTRA_USER) == null || !notificationsEnabled(this)) return;
        var manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Messages", NotificationManager.IMPORTANCE_HIGH));
        var open = new Intent(this, MainActivity.class).putExtra(EXTRA_MESSAGE, reference).putExtra(EXTRA_USER, data.get(EXTRA_USER))
                .putExtra(EXTRA_EXPIRES_AT, Long.parseLong(data.getOrDefault(EXTRA_EXPIRES_AT, "0")))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        var tap = PendingIntent.getActivity(this, reference.hashCode(), open,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        manager.notify(reference.hashCode(), new Notification.Builder(this, CHANNEL)
                .setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle("New message")
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build());
    }
}
