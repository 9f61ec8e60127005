/*
 * Exercises the contact backup from the settings screens. Turning it on shows the recovery key and
 * starts BackupService. Restore checks the typed key's length and then whether it opens the stored
 * backup, and turning it off removes both the relay's copy and the key in the vault. backedUp
 * prepares an account with one contact and an uploaded backup for the restore and turn-off tests,
 * and exists asks the relay whether a backup is stored. A separate test drives BackupUploader
 * against a socket that never reads, to show that close() stops an upload mid-send.
 */
package app.jalrera.android;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import app.jalrera.crypto.BackupCipher;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The contact backup: turn on and upload, restore with the recovery key, turn off. */
// A plain Application: JalreraApplication would bind WorkManager's singleton to this test's context.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BackupFlowTest {
    static boolean exists(ChatSession session) throws Exception {
        // The status reply's exists field is unboxed to boolean, so a reply without that field
        // would throw NullPointerException.
        return (Boolean) session.api.call("GET", "/account/backup/status", null, Map.class).get("exists");
    }

    @Test
    public void turnOnBackupUploadsThroughTheService() throws Exception {
        var host = new TestHost();
        host.signUp("dave");
        var session = host.activity.session;
        host.tap("Settings");
        host.tap("Backup");
        host.await("the recovery key", () -> host.shows("Your recovery key"));
        var shown = BackupCipher.formatRecoveryKey(session.vault.get("backup-key"));
        // The dialog's text begins with the formatted key, so a prefix match is enough.
        host.await("the key's text", () -> host.texts().stream().anyMatch(t -> t.startsWith(shown)));
        host.tap("Done");
        var app = shadowOf(host.activity.getApplication());
        host.await("the service start", () -> app.peekNextStartedService() != null);
        // Robolectric only records the service start, so the test creates the service from the
        // recorded intent and runs its start command itself.
        Robolectric.buildService(BackupService.class, app.getNextStartedService()).create().startCommand(0, 1);
        // The upload is finished when the success mark for this user id is in the backup
        // preferences and no upload is still running.
        host.await("the upload", () -> AppHelpers.backupPrefs(host.activity).contains(session.account.userId() + ".success")
                && !BackupService.isUploading());
        assertEquals("Backup started. It continues in the background.", ShadowToast.getTextOfLatestToast());
        assertEquals(true, exists(session));
    }

    /** Signs up in the app with one contact and uploads a backup sealed with a fresh key. */
    static byte[] backedUp(TestHost host, String handle) throws Exception {
        host.signUp(handle);
        var session = host.activity.session;
        // The friend account only has to exist on the relay so that resolve can find it, so its
        // client is closed right away.
        ChatSessionExchangeTest.signUp(host.url, handle + "-friend").close();
        session.vault.transaction(new PeerOperation(session, session.resolve(handle + "-friend"), 0));
        byte[] key = BackupCipher.newRecoveryKey();
        // The task gets a copy, so the key returned to the caller stays as generated whatever the
        // task does with its array.
        new RecoveryKeyTask(session, key.clone(), 0).run();
        session.backup.createBackup().upload();
        return key;
    }

    @Test
    public void restoreAsksForTheRightKey() throws Exception {
        var host = new TestHost();
        byte[] key = backedUp(host, "erin");
        host.tap("Settings");
        host.tap("Restore from backup");
        // Eight characters fall well short of the 52 a recovery key has, so the length check
        // refuses this input.
        host.type("Recovery key", "ABCD EFGH");
        host.tap("Restore");
        host.await("the length message", () -> host.shows("Enter the recovery key exactly as it was shown (52 letters and digits)."));
        host.tap("Restore from backup");
        // A fresh, well-formed key passes the length check and fails only when it is used to open
        // the backup.
        host.type("Recovery key", BackupCipher.formatRecoveryKey(BackupCipher.newRecoveryKey()));
        host.tap("Restore");
        host.await("the wrong-key message", () -> host.shows("That recovery key does not match this backup, or the backup is damaged."));
        host.tap("Restore from backup");
        host.type("Recovery key", BackupCipher.formatRecoveryKey(key));
        host.tap("Restore");
        // backedUp already made the backed-up contact a peer on this phone, so 0 contacts are
        // added and 1 is counted as already present.
        host.await("the restore result", () -> host.texts().stream().anyMatch(t -> t.startsWith("0 contacts restored. 1 already on this phone.")));
    }

    /** close() during an upload aborts the request: the upload fails at once instead of sending on. */
    @Test
    public void closingAbortsARunningUpload() throws Exception {
        // Port 0 takes any free port. Because nothing is ever read, the client's writes stall once
        // the socket buffers fill.
        try (var server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // 32 << 20 is 33,554,432 bytes (32 MiB), far more than the buffers hold, so the upload
            // cannot finish on its own.
            var uploader = new BackupUploader(UUID.randomUUID(), "http://127.0.0.1:" + server.getLocalPort(), "token", new byte[32 << 20], null);
            // Completes with null on a normal finish and with the thrown exception otherwise, so a
            // non-null result below means the upload failed.
            var outcome = new CompletableFuture<Exception>();
            new Thread(() -> {
                try {
                    uploader.upload();
                    outcome.complete(null);
                } catch (Exception e) {
                    outcome.complete(e);
                }
            }).start();
            // The relay here reads nothing, so the upload is still sending when it is closed.
            try (var connection = server.accept()) {
                uploader.close();
                // Waits up to 5 s; a timeout throws TimeoutException and fails the test.
                assertNotNull(outcome.get(5, TimeUnit.SECONDS));
            }
        }
    }

    @Test
    public void turnOffDeletesTheBackupAndForgetsTheKey() throws Exception {
        var host = new TestHost();
        backedUp(host, "gina");
        var session = host.activity.session;
        host.tap("Settings");
        host.tap("Turn off backup");
        host.tap("Turn off");
        // The key's removal is awaited before asking the relay, which by then reports that no
        // backup is stored.
        host.await("the backup key removed", () -> session.vault.get("backup-key") == null);
        assertFalse(exists(session));
        host.await("Backup offered again", () -> host.shows("Backup"));
    }
}
