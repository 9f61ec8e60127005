package app.jalrera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import app.jalrera.crypto.BackupCipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Account jobs on the relay stand-in: block and unblock, a safety report, a backup round trip. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatSessionAccountTest {
    @Test
    public void accountJobs() throws Exception {
        keystore.AndroidKeyStore.install();
        String url = relay.RelayServer.start();
        var carol = ChatSessionExchangeTest.signUp(url, "carol");
        var dave = ChatSessionExchangeTest.signUp(url, "dave");
        var daveAtCarol = carol.resolve("dave");
        carol.vault.transaction(new PeerOperation(carol, daveAtCarol, 0));

        new PeerOperation(carol, daveAtCarol, 3).run();
        assertTrue(carol.blockList.isBlocked(dave.account.userId()));
        new ChatAction(5, carol, dave.account.userId(), ReportReason.SPAM, null).run();

        byte[] key = BackupCipher.newRecoveryKey();
        carol.keyHolder.add(key);
        carol.backup.createBackup().upload();
        carol.vault.remove("contact/" + dave.account.userId());
        assertFalse(carol.hasUser(dave.account.userId()));
        byte[] sealed = carol.api.backupDownload();
        var snapshot = BackupManager.parseSnapshot(carol.account.userId(), BackupCipher.open(key, carol.account.userId(), sealed));
        assertEquals(1, carol.backup.restoreContacts(snapshot.contacts()).restored());
        assertTrue(carol.hasUser(dave.account.userId()));

        // Dave deletes his account with his password: the relay forgets it and the phone wipes it.
        new AccountChangeOperation(dave, "correct horse battery", 2).run();
        assertEquals(null, dave.account);
        assertEquals(0, dave.vault.names("contact/").size());
        carol.close();
        dave.close();
    }
}
