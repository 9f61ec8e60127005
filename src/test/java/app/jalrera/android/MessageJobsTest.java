package app.jalrera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import app.jalrera.crypto.ChatEnvelope;
import app.jalrera.crypto.ChatEnvelope.Expiry;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Message jobs run through the session and task classes MainActivity calls, between two accounts at the relay stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MessageJobsTest {
    String url;
    ChatSession alice, bob;
    ChatEngine.Peer bobAtAlice, aliceAtBob;

    @Before
    public void twoContacts() throws Exception {
        keystore.AndroidKeyStore.install();
        url = relay.RelayServer.start();
        alice = ChatSessionExchangeTest.signUp(url, "alice");
        bob = ChatSessionExchangeTest.signUp(url, "bob");
        bobAtAlice = contact(alice, "bob");
        aliceAtBob = contact(bob, "alice");
    }

    @After
    public void close() {
        alice.close();
        bob.close();
    }

    static ChatEngine.Peer contact(ChatSession s, String handle) {
        var peer = s.resolve(handle);
        s.vault.transaction(new PeerOperation(s, peer, 0));
        return s.findPeer(peer.userId());
    }

    /** from sends text to peer and both sync; the receiver's copy is returned. */
    ChatEngine.Entry send(ChatSession from, ChatEngine.Peer peer, ChatSession to, String text, Expiry expiry, ChatEnvelope.Reference ref) throws Exception {
        var id = UUID.randomUUID();
        from.sendDirect(peer, text, null, expiry, ref, null, id, System.currentTimeMillis(), () -> { });
        from.sync(() -> false);
        to.sync(() -> false);
        return to.findEntry(id);
    }

    @Test
    public void job21EditReachesThePeerWithinItsLimits() throws Exception {
        var received = send(alice, bobAtAlice, bob, "helo", Expiry.ONE_DAY, null);
        var mine = alice.findEntry(received.id());
        alice.editEntry(mine, "hello");
        alice.sync(() -> false);
        bob.sync(() -> false);
        assertEquals("hello", bob.loadContent(bob.findEntry(received.id()), false, false).envelope().text());
        assertTrue(bob.findEntry(received.id()).edited());
        // 4096 characters is the most; blank text, and others' messages, cannot be edited.
        alice.editEntry(mine, "x".repeat(4096));
        assertThrows(IllegalArgumentException.class, () -> alice.editEntry(mine, "x".repeat(4097)));
        assertThrows(IllegalArgumentException.class, () -> alice.editEntry(mine, " "));
        assertThrows(IllegalArgumentException.class, () -> bob.editEntry(received, "mine now"));
    }

    @Test
    public void job23ForwardSendsTheTextToAnotherContact() throws Exception {
        var carol = ChatSessionExchangeTest.signUp(url, "carol");
        contact(carol, "alice");
        var received = send(bob, aliceAtBob, alice, "news", Expiry.ONE_DAY, null);
        var failures = new int[1];
        new BroadcastTask(received, alice, "news", new ArrayList<>(List.of(contact(alice, "carol"))), Expiry.ONE_DAY, failures, new ArrayList<>()).run();
        alice.sync(() -> false);
        carol.sync(() -> false);
        var forwarded = carol.loadEntries(alice.account.userId());
        assertEquals(0, failures[0]);
        assertEquals("news", carol.loadContent(forwarded.get(0), false, false).envelope().text());
        carol.close();
    }

    @Test
    public void expiryPurgeRemovesRecordsExpiringAtTheCutoff() {
        long cutoff = System.currentTimeMillis();
        var due = new ChatEngine.Entry(UUID.randomUUID(), bobAtAlice.userId(), cutoff, Expiry.ONE_HOUR, true, false, "SENT", alice.account.userId());
        var later = new ChatEngine.Entry(UUID.randomUUID(), bobAtAlice.userId(), cutoff + 1, Expiry.ONE_HOUR, true, false, "SENT", alice.account.userId());
        for (var e : List.of(due, later)) {
            alice.save(e, "entry/" + e.id());
            alice.save(new ChatEngine.Ack(e.id(), e.expiresAt(), "delivered"), "ack/" + e.id());
        }
        alice.vault.transaction(new ExpiryPurge(alice, cutoff));
        assertNull(alice.findEntry(due.id()));
        assertNull(alice.load(ChatEngine.Ack.class, "ack/" + due.id()));
        assertNotNull(alice.findEntry(later.id()));
        assertNotNull(alice.load(ChatEngine.Ack.class, "ack/" + later.id()));
    }
}
