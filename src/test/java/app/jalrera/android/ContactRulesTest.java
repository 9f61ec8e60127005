/*
 * Checks contact rules on ChatSession and its operations directly, without any screen, against the
 * relay from relay.RelayServer.start(). signIn logs an existing handle in from a fresh vault
 * directory with no device id. The first test uses it to give bob a second phone after alice has
 * stored his contact. The second test fills carol's vault with random blocked/ entries and expects
 * the block limit and the self-checks to throw.
 */
package app.jalrera.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules under the contact jobs: identity changes and safety numbers, blocking and reporting (never oneself). */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ContactRulesTest {
    /** The account handle signed in on a new phone (its own vault, a new device). */
    static ChatSession signIn(String url, String handle) throws Exception {
        var dir = java.nio.file.Files.createTempDirectory(handle).toFile();
        var vault = new AndroidVault(new android.content.ContextWrapper(org.robolectric.RuntimeEnvironment.getApplication()) {
            @Override public java.io.File getFilesDir() {
                return dir;
            }
        });
        vault.unlock();
        var session = new ChatSession(vault);
        session.api = new RelayApi(url, null);
        // Same setup as ChatSessionExchangeTest.signUp but through /auth/login, so the handle must
        // already be registered; null goes where a device id would.
        session.completeSignIn(session.api.call("POST", "/auth/login", new ChatEngine.Login(handle, "correct horse battery", null), ChatEngine.Token.class),
                handle, null, true, false);
        return session;
    }

    @Test
    public void anUnreviewedIdentityIsRefused() throws Exception {
        keystore.AndroidKeyStore.install();
        String url = relay.RelayServer.start();
        var alice = ChatSessionExchangeTest.signUp(url, "alice");
        var bob = ChatSessionExchangeTest.signUp(url, "bob");
        var bobAtAlice = alice.resolve("bob");
        alice.vault.transaction(new PeerOperation(alice, bobAtAlice, 0));
        // Bob signs in on a new phone: a new identity. Re-checking the stored contact refuses it.
        var newPhone = signIn(url, "bob");
        // bobAtAlice still holds the identity resolved from bob's first phone, and operation 6 on
        // it must throw SecurityException once the second sign-in has happened.
        assertThrows(SecurityException.class, () -> new PeerOperation(alice, bobAtAlice, 6).run());
        alice.close();
        bob.close();
        newPhone.close();
    }

    @Test
    public void blockingAndReportingRules() throws Exception {
        keystore.AndroidKeyStore.install();
        String url = relay.RelayServer.start();
        var carol = ChatSessionExchangeTest.signUp(url, "carol");
        var dave = ChatSessionExchangeTest.signUp(url, "dave");
        // A Peer built from carol's own user and device ids, with an empty third field, so the
        // operation is aimed at carol herself.
        var self = new ChatEngine.Peer(carol.account.userId(), carol.account.deviceId(), "", null, "carol", null);
        assertThrows(IllegalArgumentException.class, () -> new PeerOperation(carol, self, 3).run());
        // At most 512 blocked accounts.
        carol.vault.transaction(() -> {
            // The entries are written straight into the vault in one transaction, and
            // blockList.load() follows so the block list is read again after them.
            for (int i = 0; i < 512; i++) carol.save(Boolean.TRUE, "blocked/" + UUID.randomUUID());
            return null;
        });
        carol.blockList.load();
        var daveAtCarol = carol.resolve("dave");
        assertThrows(IllegalStateException.class, () -> new PeerOperation(carol, daveAtCarol, 3).run());
        // The refused operation must not have added dave to the block list.
        assertFalse(carol.blockList.isBlocked(dave.account.userId()));
        // Nobody reports themselves.
        assertThrows(IllegalArgumentException.class, () -> new SafetyReportTask(5, carol, carol.account.userId(), ReportReason.SPAM, null).run());
        carol.close();
        dave.close();
    }
}
