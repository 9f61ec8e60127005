package app.jalrera.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

/**
 * Runs one backup upload (MainTask kind 6) as a foreground service, so it finishes after the app is
 * left. The uploader is handed over in memory: it holds the session token and the sealed payload.
 */
public final class BackupService extends Service {
    static BackupUploader pending;
    static volatile boolean uploading;

    /** Throws when the system refuses to start the service; nothing is left pending then. */
    public static void start(MainActivity activity, BackupUploader uploader) {
        synchronized (BackupService.class) {
            if (pending != null) pending.close();
            pending = uploader;
            uploading = true;
        }
        try {
            activity.startForegroundService(new Intent(activity, BackupService.class));
        } catch (RuntimeException refused) {
            synchronized (BackupService.class) {
                pending = null;
                uploading = false;
            }
            throw refused;
        }
    }

    public static boolean isUploading() {
        return uploading;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        var manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel("backup", "Backup", NotificationManager.IMPORTANCE_LOW));
        startForeground(1, new Notification.Builder(this, "backup")
                .setSmallIcon(android.R.drawable.stat_sys_upload)
                .setContentTitle("Backing up contacts")
                .build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        BackupUploader uploader;
        synchronized (BackupService.class) {
            uploader = pending;
            pending = null;
        }
        if (uploader == null) finishBackup();
        else new Thread(new MainTask(6, this, uploader), "backup").start();
        return START_NOT_STICKY;
    }

    /** Ends the service once the upload has succeeded or failed; the outcome is in AppHelpers' backup preferences. */
    public void finishBackup() {
        uploading = false;
        stopForeground(STOP_FOREGROUND_REMOVE);
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
