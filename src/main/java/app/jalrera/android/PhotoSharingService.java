package app.jalrera.android;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import java.util.UUID;

/**
 * Runs one remote photo session at a time, on the requester's phone and on the owner's, as a
 * foreground service: a worker runs the exchange (ShareSession) until either side ends it, the
 * relay's session expires, or the screen locks.
 */
public final class PhotoSharingService extends Service {
    /** The running session's state; null when none runs. */
    public static volatile PhotoSessionState active;
    static volatile boolean starting;
    static PhotoRequest pending;
    static PhotoSharingService running;

    public PhotoShareSession session;
    public ShareSession shareSession;
    private DispatchReceiver lockReceiver;

    public static boolean isActive() {
        return active != null || starting;
    }

    /** True from start until the service has taken the request. */
    public static boolean isStarting() {
        return starting;
    }

    /** The owner's side needs read access to the phone's images; the requester's needs none. */
    public static boolean hasAccess(Context context) {
        var state = active;
        if (state != null && !state.share.request.owner) return true;
        return context.checkSelfPermission(Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES"
                : "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED;
    }

    /** Throws when a session already runs, access is missing or the system refuses the service. */
    public static void start(MainActivity activity, PhotoRequest request) {
        synchronized (PhotoSharingService.class) {
            if (isActive()) throw new IllegalStateException("A photo session is already active.");
            if (request.owner && !hasAccess(activity)) throw new SecurityException("Photo access is not allowed.");
            pending = request;
            starting = true;
        }
        try {
            activity.startForegroundService(new Intent(activity, PhotoSharingService.class));
        } catch (RuntimeException refused) {
            synchronized (PhotoSharingService.class) {
                pending = null;
                starting = false;
            }
            throw refused;
        }
    }

    /** Withdraws the session of this account, with peerId or (null) with anyone. */
    public static void stopSharing(UUID userId, UUID peerId) {
        PhotoSharingService service;
        synchronized (PhotoSharingService.class) {
            service = running;
        }
        var share = service == null ? null : service.shareSession;
        if (share != null && share.request.self.equals(userId) && (peerId == null || share.request.peer.userId().equals(peerId))) {
            share.revoked = true;
            service.endSharing("Photo access ended");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        PhotoRequest request;
        synchronized (PhotoSharingService.class) {
            request = pending;
            pending = null;
        }
        var manager = getSystemService(NotificationManager.class);
        manager.createNotificationChannel(new NotificationChannel("photos", "Photo access", NotificationManager.IMPORTANCE_LOW));
        startForeground(2, new Notification.Builder(this, "photos")
                .setSmallIcon(android.R.drawable.ic_menu_gallery)
                .setContentTitle(request.owner ? request.peer.name() + " can browse your photos" : "Browsing " + request.peer.name() + "'s photos")
                .setOngoing(true)
                .build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC);
        shareSession = new ShareSession(this, request);
        session = new PhotoShareSession(request);
        lockReceiver = new DispatchReceiver(this, 0);
        registerReceiver(lockReceiver, new IntentFilter(Intent.ACTION_SCREEN_OFF), Context.RECEIVER_NOT_EXPORTED);
        var worker = new Thread(shareSession, "photo-session");
        session.job = worker::interrupt;
        synchronized (PhotoSharingService.class) {
            running = this;
            active = shareSession.state;
            starting = false;
        }
        session.started = true;
        worker.start();
        return START_NOT_STICKY;
    }

    /** Ends the session once, on a thread of its own: MainTask closes it and stops the service. */
    public void endSharing(String reason) {
        var current = session;
        synchronized (this) {
            if (current == null || current.closing) return;
            current.closing = true;
        }
        new Thread(new MainTask(14, this, reason), "photo-close").start();
    }

    @Override
    public void onDestroy() {
        if (lockReceiver != null) unregisterReceiver(lockReceiver);
        if (session != null) {
            session.ended = true;
            new CleanupTask(this, 0).run();
        }
        synchronized (PhotoSharingService.class) {
            if (running == this) {
                running = null;
                active = null;
            }
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
