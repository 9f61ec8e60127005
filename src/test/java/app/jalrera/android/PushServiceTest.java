package app.jalrera.android;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.annotation.GraphicsMode;

/** A push for a received message posts a content-free notification; tapping it opens that chat. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushServiceTest {
    @Test
    public void pushNotifiesAndTapOpensTheChat() throws Exception {
        keystore.AndroidKeyStore.install();
        String server = relay.RelayServer.start();
        var app = RuntimeEnvironment.getApplication();
        var controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        UiFlowTest.pump(3000);
        UiFlowTest.signUp(a, server, "alice_p");
        ChatSession alice = a.session;

        var bob = ChatSessionExchangeTest.signUp(server, "bob_p");
        var aliceAtBob = bob.resolve("alice_p");
        bob.vault.transaction(new PeerOperation(bob, aliceAtBob, 0));
        alice.vault.transaction(new PeerOperation(alice, alice.resolve("bob_p"), 0));
        bob.sendDirect(aliceAtBob, "hi alice", null, ChatEnvelope.Expiry.VIEW_ONCE.wire(), null, null, UUID.randomUUID(), System.currentTimeMillis(), () -> { });
        bob.sync(() -> false);
        alice.sync(() -> false);
        var entry = alice.loadEntries(bob.account.userId()).get(0);

        app.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putBoolean("notifications", true).commit();
        shadowOf(app).grantPermissions("android.permission.POST_NOTIFICATIONS");
        var service = Robolectric.buildService(PushService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("relay").addData("message", entry.id().toString())
                .addData("user", alice.account.userId().toString())
                .addData("expiresAt", String.valueOf(System.currentTimeMillis() + 60_000)).build());
        var posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("New message", shadowOf(posted.get(0)).getContentTitle().toString());

        controller.newIntent(shadowOf(posted.get(0).contentIntent).getSavedIntent());
        UiFlowTest.pump(3000);
        assertEquals(bob.account.userId(), a.openPeerId);
    }
}
