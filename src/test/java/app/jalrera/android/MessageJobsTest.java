package app.jalrera.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import app.jalrera.crypto.ChatEnvelope;
import app.jalrera.crypto.ChatEnvelope.Expiry;

import java.util.List;
import java.util.UUID;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The rules under the message jobs, between two accounts at the relay stand-in: edit limits and the expiry purge cutoff. */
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
        // The peer is stored through a vault transaction, and the stored copy is returned by
        // findPeer rather than the resolved one.
        s.vault.transaction(new PeerOperation(s, peer, 0));
        return s.findPeer(peer.userId());
    }

    /** from sends text to peer and both sync; the receiver's copy is returned. */
    ChatEngine.Entry send(ChatSession from, ChatEngine.Peer peer, ChatSession to, String text, Expiry expiry, ChatEnvelope.Reference ref) throws Exception {
        var id = UUID.randomUUID();
        from.sendDirect(peer, text, null, expiry, ref, null, id, System.currentTimeMillis(), () -> { });
        // The sender syncs before the receiver so the message is at the relay when the receiver
        // fetches.
        from.sync(() -> false);
        to.sync(() -> false);
        return to.findEntry(id);
    }

    /** 4096 characters is the most an edit holds; blank text, and others' messages, cannot be edited. */
    @Test
    public void editLimits() throws Exception {
        var received = send(alice, bobAtAlice, bob, "helo", Expiry.ONE_DAY, null);
        // Edits apply to alice's own copy, looked up by the id bob's copy shares.
        var mine = alice.findEntry(received.id());
        alice.editEntry(mine, "x".repeat(4096));
        assertThrows(IllegalArgumentException.class, () -> alice.editEntry(mine, "x".repeat(4097)));
        assertThrows(IllegalArgumentException.class, () -> alice.editEntry(mine, " "));
        // Bob's copy is a received message, so editing it is refused even with valid text.
        assertThrows(IllegalArgumentException.class, () -> bob.editEntry(received, "mine now"));
    }

    @Test
    public void expiryPurgeRemovesRecordsExpiringAtTheCutoff() {
        long cutoff = System.currentTimeMillis();
        // The due entry expires exactly at the cutoff and the later one a millisecond after it.
        var due = new ChatEngine.Entry(UUID.randomUUID(), bobAtAlice.userId(), cutoff, Expiry.ONE_HOUR, true, false, "SENT", alice.account.userId());
        var later = new ChatEngine.Entry(UUID.randomUUID(), bobAtAlice.userId(), cutoff + 1, Expiry.ONE_HOUR, true, false, "SENT", alice.account.userId());
        for (var e : List.of(due, later)) {
            alice.save(e, "entry/" + e.id());
            // Each entry gets an acknowledgement stored under "ack/" plus its id, so the purge is
            // shown to clear both kinds of record.
            alice.save(new ChatEngine.Ack(e.id(), e.expiresAt(), "delivered"), "ack/" + e.id());
        }
        alice.vault.transaction(new ExpiryPurge(alice, cutoff));
        assertNull(alice.findEntry(due.id()));
        assertNull(alice.read(ChatEngine.Ack.class, "ack/" + due.id()));
        // One millisecond past the cutoff keeps both the entry and its acknowledgement.
        assertNotNull(alice.findEntry(later.id()));
        assertNotNull(alice.read(ChatEngine.Ack.class, "ack/" + later.id()));
    }
}
