package app.jalrera.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import app.jalrera.crypto.ChatEnvelope;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * JalreraApplication's periodic "erase-expired-content-keys" runs through the real WorkManager and
 * erases an expired message's record and content key, leaving an unexpired one.
 */
@RunWith(RobolectricTestRunner.class)
public class ExpiryWorkerTest {
    static final String NAME = "erase-expired-content-keys";

    @Test
    public void scheduledWorkerErasesExpiredEntryAndKey() throws Exception {
        keystore.AndroidKeyStore.install();
        var app = (JalreraApplication) RuntimeEnvironment.getApplication();
        // WorkManager keeps one instance per process: one that an earlier test's Application made is dropped.
        androidx.work.impl.WorkManagerImpl.setDelegate(null);
        app.onCreate();
        var work = WorkManager.getInstance(app);
        // The run at start finds no vault yet; once it is over, the work is scheduled anew below.
        awaitRun(work);
        work.cancelUniqueWork(NAME).getResult().get();

        var userId = UUID.randomUUID();
        var expired = new ChatEngine.Entry(UUID.randomUUID(), UUID.randomUUID(), System.currentTimeMillis() - 1000,
                ChatEnvelope.Expiry.FIVE_MINUTES, false, false, "READ", userId);
        var fresh = new ChatEngine.Entry(UUID.randomUUID(), expired.peerId(), System.currentTimeMillis() + 3_600_000,
                ChatEnvelope.Expiry.ONE_HOUR, false, false, "READ", userId);
        var vault = new AndroidVault(app);
        vault.unlock();
        try (var session = new ChatSession(vault)) {
            session.save(new ChatEngine.Account("http://127.0.0.1:1", "alice", userId, UUID.randomUUID(), "token", Long.MAX_VALUE, true), "account");
            for (var entry : new ChatEngine.Entry[]{expired, fresh}) {
                session.save(entry, "entry/" + entry.id());
                vault.contentKey(entry, userId);
            }
        }

        app.onCreate();
        awaitRun(work);
        assertFalse(AndroidVault.hasKey(AndroidVault.contentAlias(expired, userId)));
        assertTrue(AndroidVault.hasKey(AndroidVault.contentAlias(fresh, userId)));
        var reopened = new AndroidVault(app);
        reopened.unlock();
        assertNull(reopened.get("entry/" + expired.id()));
        assertNotNull(reopened.get("entry/" + fresh.id()));
        reopened.close();
    }

    // A periodic work that has run is enqueued again with its next run a period later.
    static void awaitRun(WorkManager work) throws Exception {
        for (int i = 0; i < 400; i++) {
            for (var info : work.getWorkInfosForUniqueWork(NAME).get()) {
                if (info.getState() == WorkInfo.State.ENQUEUED && info.getNextScheduleTimeMillis() > System.currentTimeMillis() + 60_000) {
                    return;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        fail("The scheduled worker did not run");
    }
}
