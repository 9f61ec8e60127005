/*
 * Runs two accounts end to end against the relay that relay.RelayServer.start() brings up, each
 * with its own vault directory. signUp gives each handle a registered, signed-in ChatSession, and
 * the test makes each account a contact of the other. Alice then sends a view-once message, both
 * sides sync, and bob's session is closed with SessionCloseTask. A new session is opened over the
 * same files and logs in again with the stored device id; it must keep bob's user and device ids
 * and still load alice's message.
 */
package app.jalrera.android;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContextWrapper;

import app.jalrera.crypto.ChatEnvelope;

import java.io.File;
import java.nio.file.Files;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Two accounts, each with its own vault, at the relay stand-in: a chat outlives a sign-out and comes back at the next sign-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatSessionExchangeTest {
    /**
     * Each call makes a fresh temp directory named after the handle and overrides getFilesDir so
     * that the vault writes there, which keeps two accounts in one process apart. The vault is
     * unlocked before ChatSession is built on it. Registration posts the fixed password with a
     * null device id, and the returned token completes sign-in.
     */
    static ChatSession signUp(String url, String handle) throws Exception {
        File dir = Files.createTempDirectory(handle).toFile();
        var vault = new AndroidVault(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override public File getFilesDir() {
                return dir;
            }
        });
        vault.unlock();
        var session = new ChatSession(vault);
        session.api = new RelayApi(url, null);
        var token = session.api.call("POST", "/auth/register", new ChatEngine.Login(handle, "correct horse battery", null), ChatEngine.Token.class);
        session.completeSignIn(token, handle, null, true, false);
        return session;
    }

    @Test
    public void chatsOutliveSignOutAndSignIn() throws Exception {
        keystore.AndroidKeyStore.install();
        String url = relay.RelayServer.start();
        var alice = signUp(url, "alice");
        var bob = signUp(url, "bob");
        var bobAtAlice = alice.resolve("bob");
        alice.vault.transaction(new PeerOperation(alice, bobAtAlice, 0));
        bob.vault.transaction(new PeerOperation(bob, bob.resolve("alice"), 0));

        alice.sendDirect(bobAtAlice, "hello bob", null, ChatEnvelope.Expiry.VIEW_ONCE.wire(), null, null, UUID.randomUUID(), System.currentTimeMillis(), () -> { });
        // Alice syncs before bob so her message is already at the relay when bob fetches.
        alice.sync(() -> false);
        bob.sync(() -> false);
        assertEquals(1, bob.loadEntries(alice.account.userId()).size());

        // Bob signs out and in again: his chats were kept on the phone and come back.
        var bobId = bob.account.userId();
        var context = bob.vault.context;
        new SessionCloseTask(bob, 2).run();
        // A new AndroidVault over the saved context reopens the same files directory, so only what
        // bob stored on disk can come back.
        var vault = new AndroidVault(context);
        vault.unlock();
        bob = new ChatSession(vault);
        assertEquals(false, bob.isSignedIn());
        bob.api = new RelayApi(url, null);
        // The device id is read from the reopened account before login and sent in the Login; the
        // asserts after sign-in check that it and the user id were kept.
        var device = bob.account.deviceId();
        bob.completeSignIn(bob.api.call("POST", "/auth/login", new ChatEngine.Login("bob", "correct horse battery", device), ChatEngine.Token.class),
                "bob", device, true, false);
        assertEquals(device, bob.account.deviceId());
        assertEquals(bobId, bob.account.userId());
        assertEquals("hello bob", bob.loadContent(bob.loadEntries(alice.account.userId()).get(0), false, false).envelope().text());

        alice.close();
        bob.close();
    }
}
