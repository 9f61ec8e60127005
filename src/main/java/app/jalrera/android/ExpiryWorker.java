package app.jalrera.android;

import android.content.Context;

import androidx.work.Worker;
import androidx.work.WorkerParameters;

import app.jalrera.crypto.SecureVault;

import java.util.ArrayList;

/**
 * The periodic work "erase-expired-content-keys" that JalreraApplication schedules every 15 minutes.
 * It opens the vault in the background (DeferredAction kind 17), drops the signed-in account's
 * expired entries and erases their content keys (VaultTask kind 8, then MainActivityTask kind 0),
 * then purges the expired records of every account (ExpiryPurge).
 */
public final class ExpiryWorker extends Worker {
    public ExpiryWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        var access = new VaultAccess(getApplicationContext());
        // Key erasures that failed; the first carries the others as suppressed.
        var failed = new Exception[1];
        SecureVault.Operation erase = () -> {
            try (var session = new ChatSession(access.vault)) {
                long now = System.currentTimeMillis();
                var expired = new ArrayList<ChatEngine.Entry>();
                for (String key : access.vault.names("entry/")) {
                    expired.add(session.read(ChatEngine.Entry.class, key));
                }
                // ExpiryFilter mode 0 keeps what expires after now, so removing those leaves the expired.
                expired.removeIf(new ExpiryFilter(now, 0));
                access.vault.transaction(new VaultTask(session, expired, failed, 8));
                access.vault.transaction(new ExpiryPurge(session, now));
            }
            return null;
        };
        new DeferredAction(17, access, erase).execute();
        return failed[0] == null ? Result.success() : Result.failure();
    }
}
