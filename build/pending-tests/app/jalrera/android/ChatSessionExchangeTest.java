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

/** Two accounts, each with its own vault, sign up at the relay stand-in and exchange a message. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChatSessionExchangeTest {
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
    public void twoAccountsExchangeAMessage() throws Exception {
        keystore.AndroidKeyStore.install();
        String url = relay.RelayServer.start();
        var alice = signUp(url, "alice");
        var bob = signUp(url, "bob");
        var bobAtAlice = alice.resolve("bob");
        alice.vault.transaction(new PeerOperation(alice, bobAtAlice, 0));
        bob.vault.transaction(new PeerOperation(bob, bob.resolve("alice"), 0));

        alice.sendDirect(bobAtAlice, "hello bob", null, ChatEnvelope.Expiry.ONE_HOUR, null, null, UUID.randomUUID(), System.currentTimeMillis(), () -> { });
        alice.sync(() -> false);
        bob.sync(() -> false);
        var received = bob.loadEntries(alice.account.userId());
        assertEquals(1, received.size());
        assertEquals("hello bob", bob.loadContent(received.get(0), false, false).envelope().text());

        bob.sync(() -> false);
        alice.sync(() -> false);
        assertEquals("DELIVERED", alice.loadEntries(bob.account.userId()).get(0).state());
        alice.close();
        bob.close();
    }
}
