package app.jalrera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.SystemClock;

import com.google.android.material.checkbox.MaterialCheckBox;

import app.jalrera.crypto.ChatEnvelope;

import java.util.Base64;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A contact's identity change, linking Google, and the relay's refusals, driven through MainActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountFlowTest {
    @Test
    public void job10IdentityChangeIsAcceptedFromTheChatList() throws Exception {
        var host = new TestHost();
        var bob = ChatSessionExchangeTest.signUp(host.url, "bob");
        host.signUp("alice");
        var s = host.activity.session;
        var bobId = bob.account.userId();
        s.vault.transaction(new PeerOperation(s, s.resolve("bob"), 0));
        // Bob signs in on a new phone and writes; Alice's sync holds the new identity for review.
        var newPhone = ContactRulesTest.signIn(host.url, "bob");
        var aliceAtBob = newPhone.resolve("alice");
        newPhone.vault.transaction(new PeerOperation(newPhone, aliceAtBob, 0));
        newPhone.sendDirect(aliceAtBob, "new phone", null, ChatEnvelope.Expiry.VIEW_ONCE.wire(), null, null, UUID.randomUUID(), System.currentTimeMillis(), () -> { });
        newPhone.sync(() -> false);
        host.await("the held identity", () -> s.directory.pendingIdentity(bobId) != null);
        host.activity.refreshChats();
        host.await("the list's flag", () -> host.shows("Identity changed"));
        host.tap("bob");
        host.await("the identity dialog", () -> host.shows("Accept"));
        var newKey = Base64.getEncoder().encodeToString(newPhone.signal.publicIdentity());
        assertTrue(host.shows(ChatSession.safetyNumber(bobId, newKey)));
        host.tap("Accept");
        host.await("the new identity stored", () -> !s.adminSync.hasIdentityChange(bobId) && newKey.equals(s.findPeer(bobId).identityKey()));
        bob.close();
        newPhone.close();
    }

    @Test
    public void job36LinkGoogleSignsInAgainAndARefusalKeepsTheSession() throws Exception {
        var host = new TestHost();
        host.type("Server address", host.url);
        host.tap("I am 16 or older and agree to the Terms and the Privacy Policy");
        host.tap("Continue with Google");
        host.await("the Google account", () -> host.activity.session != null && host.activity.session.isSignedIn() && !host.activity.busy);
        var s = host.activity.session;
        var first = s.account.accessToken();
        // Settings > Link Google (LinkAccountTask): switched off, it signs in to the linked account again.
        host.tap("Settings");
        host.tap("Link Google");
        host.await("a new session token", () -> s.isLinkComplete() && !first.equals(s.account.accessToken()) && !host.activity.busy);
        // Switched on, it asks the relay to create an account for this Google account, which already has one.
        var on = new MaterialCheckBox(host.activity);
        on.setChecked(true);
        new LinkAccountTask(host.activity, host.url, on, 1).run();
        host.await("the relay's 409", () -> host.shows("This Google account already has an account"));
        // The refused attempt leaves the signed-in client and its token in place.
        assertTrue(s.isSignedIn());
        assertTrue(s.hasServerSession());
    }

    /** 404: an unknown username and a missing backup are named; 429 on presence pauses polling for 60 s. */
    @Test
    public void relayRefusalsAreShownAndPresenceBacksOff() throws Exception {
        var host = new TestHost();
        host.signUp("carol");
        host.activity.newChatButton.performClick();
        host.tap("Add contact");
        host.type("Username", "nobody");
        host.tap("Find");
        host.await("the unknown username", () -> host.shows("No user with that username"));
        host.activity.closeDialog();
        host.activity.restoreBackup();
        host.type("Recovery key", app.jalrera.crypto.BackupCipher.formatRecoveryKey(app.jalrera.crypto.BackupCipher.newRecoveryKey()));
        host.tap("Restore");
        host.await("no backup", () -> host.shows("No backup was found for this account."));
        var presence = host.activity.session.presence;
        presence.setActive(true);
        presence.refresh();
        presence.refresh();
        assertEquals(60_000L, presence.backoffUntil - SystemClock.elapsedRealtime());
        assertTrue(presence.presences.isEmpty());
    }
}
