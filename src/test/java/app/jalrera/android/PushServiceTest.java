/*
 * Checks that a push about a received message raises one notification and that tapping it opens
 * the sender's chat. Two peers are set up, and bob sends a view-once direct message. Both sides
 * sync, so alice holds the entry. PushService.onMessageReceived is then called directly with a
 * data message that names that entry. The test asserts a single "New message" notification and
 * replays its content intent into the running activity.
 */
package app.jalrera.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import app.jalrera.crypto.ChatEnvelope;

import com.google.firebase.messaging.RemoteMessage;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A push for a received message posts a content-free notification; tapping it opens that chat. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class PushServiceTest {
    @Test
    public void pushNotifiesAndTapOpensTheChat() throws Exception {
        var host = new TestHost();
        String server = host.url;
        var app = RuntimeEnvironment.getApplication();
        host.signUp("alice_p");
        ChatSession alice = host.activity.session;

        var bob = ChatSessionExchangeTest.signUp(server, "bob_p");
        var aliceAtBob = bob.resolve("alice_p");
        bob.vault.transaction(new PeerOperation(bob, aliceAtBob, 0));
        alice.vault.transaction(new PeerOperation(alice, alice.resolve("bob_p"), 0));
        bob.sendDirect(aliceAtBob, "hi alice", null, ChatEnvelope.Expiry.VIEW_ONCE.wire(), null, null, UUID.randomUUID(), System.currentTimeMillis(), () -> { });
        // bob syncs first so his message reaches the relay before alice's sync fetches it.
        bob.sync(() -> false);
        alice.sync(() -> false);
        // The conversation with bob holds just the one message sent above; its id is what the push
        // names.
        var entry = alice.loadEntries(bob.account.userId()).get(0);

        // The "notifications" preference is switched on and POST_NOTIFICATIONS is granted before
        // onMessageReceived runs, so it runs with notifications enabled and allowed.
        app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putBoolean("notifications", true).commit();
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        var service = Robolectric.buildService(PushService.class).create().get();
        // The data carries only ids and an expiry 60 000 ms from now, with no message text. The
        // title asserted below therefore stays generic.
        service.onMessageReceived(new RemoteMessage.Builder("relay").addData("message", entry.id().toString())
                .addData("user", alice.account.userId().toString())
                .addData("expiresAt", String.valueOf(System.currentTimeMillis() + 60_000)).build());
        var posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // Exactly one notification is expected for the one pushed message.
        assertEquals(1, posted.size());
        assertEquals("New message", shadowOf(posted.get(0)).getContentTitle().toString());

        // The intent saved inside the notification's PendingIntent is handed to onNewIntent, as a
        // tap on the notification would deliver it.
        host.activity.onNewIntent(shadowOf(posted.get(0).contentIntent).getSavedIntent());
        // Once the tap is handled, openPeerId must equal the sender's user id.
        host.await("the chat", () -> bob.account.userId().equals(host.activity.openPeerId));
    }
}
