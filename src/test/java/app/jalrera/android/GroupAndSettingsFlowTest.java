package app.jalrera.android;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/** New group and the app settings, driven through MainActivity's screens. */
// A plain Application: JalreraApplication would bind WorkManager's singleton to this test's context.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GroupAndSettingsFlowTest {
    @Test
    public void newGroupIsCreatedAtTheRelayAndOpened() throws Exception {
        var host = new TestHost();
        host.signUp("jill");
        host.activity.newChatButton.performClick();
        host.tap("New group");
        host.type("Group name", "Climbing");
        host.tap("I will verify the identity of everyone I invite.");
        host.tap("Create");
        host.await("the new group's chat", () -> host.activity.activeGroupId != null && host.shows("1 member"));
        var group = host.activity.session.groups.find(host.activity.activeGroupId);
        assertEquals("Climbing", group.name());
        var snapshot = host.activity.session.api.call("GET", "/groups/" + group.id(), null, GroupChat.Snapshot.class);
        assertNotNull(snapshot);
    }

    /** A group listed and opened from the chat list; its message shows bob's receipt, then a send after bob left is refused and the header counts one member. */
    @Test
    public void groupMessageShowsReceiptsAndMembershipChange() throws Exception {
        var host = new TestHost();
        host.signUp("alice");
        var bob = ChatSessionExchangeTest.signUp(host.url, "bob");
        var id = GroupLifecycleTest.group(host.activity.session, bob);
        host.await("the group row", () -> tick() && host.shows("Team"));
        host.tap("Team");
        host.await("the group chat", () -> host.shows("2 members"));
        host.activity.messageInput.setText("hello team");
        host.tap("Send");
        host.await("bob's copy", () -> synced(bob) && bob.loadEntries(id).size() == 1);
        host.await("the receipt", () -> tick() && host.texts().stream().anyMatch(t -> t.endsWith("1 delivered / 0 of 1 read")));
        new VaultTask(bob, bob.groups.find(id), id, 15).run();
        host.activity.messageInput.setText("anyone?");
        host.tap("Send");
        host.await("the refusal", () -> tick() && host.texts().stream().anyMatch(t -> t.endsWith("Not sent: membership changed")));
        // Back in the app (onResume redraws), the header counts the members as stored now.
        var instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(host.activity);
        instrumentation.callActivityOnResume(host.activity);
        host.await("the header's count", () -> host.shows("1 member"));
        bob.close();
    }

    /** Lets the app's 250 ms tick run, which redraws the list or the open chat every 3 s. */
    static boolean tick() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        return true;
    }

    static boolean synced(ChatSession s) {
        try {
            s.sync(() -> false);
            return true;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void job38ThemeListDetailsAndNotificationsTakeEffect() throws Exception {
        var host = new TestHost();
        host.signUp("kate");
        // A chat whose message vanishes within the hour shows its date and timer until the switch is off.
        var bob = ChatSessionExchangeTest.signUp(host.url, "bob");
        var s = host.activity.session;
        s.vault.transaction(new PeerOperation(s, s.resolve("bob"), 0));
        s.sendDirect(s.findPeer(bob.account.userId()), "hi", null, app.jalrera.crypto.ChatEnvelope.Expiry.ONE_HOUR, null, null,
                java.util.UUID.randomUUID(), System.currentTimeMillis(), () -> { });
        host.activity.refreshChats();
        host.await("the row's timer", () -> host.shows("59 min"));
        host.tap("Settings");
        host.tap("Show dates and timers in the chat list");
        host.tap("Back");
        host.await("the row without date and timer", () -> host.shows("bob") && !host.shows("59 min"));
        assertEquals("", host.activity.chatListRows.get(bob.account.userId()).dateView.getText().toString());
        host.tap("Settings");
        // Notifications on: once Android grants the permission it asked for, the app registers for push.
        // Firebase as JalreraApplication sets it up (this test runs on a plain Application).
        if (com.google.firebase.FirebaseApp.getApps(host.activity).isEmpty()) com.google.firebase.FirebaseApp.initializeApp(host.activity, new com.google.firebase.FirebaseOptions.Builder()
                .setApplicationId("1:1:android:1").setApiKey("key").setProjectId("jalrera").setGcmSenderId("1").build());
        host.tap("Notifications");
        var asked = shadowOf(host.activity).getLastRequestedPermission();
        shadowOf(host.activity.getApplication()).grantPermissions(asked.requestedPermissions);
        host.activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {0});
        host.await("the push registration", () -> host.activity.pushPending || host.activity.pushFailed);
        host.tap("Dark");
        var prefs = host.activity.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        assertFalse(prefs.getBoolean("list-details", true));
        assertEquals(2, UiFactory.themeIndex(host.activity));
        bob.close();
    }

    @Test
    public void profileChangesUsernameAndNameAndSharesTheHandle() throws Exception {
        var host = new TestHost();
        host.signUp("lily");
        var session = host.activity.session;
        host.tap("Settings");
        host.type("Username", "lily2");
        host.tap("Save username");
        host.await("the new handle", () -> host.shows("@lily2"));
        // The field takes 40 characters of the 48 typed.
        host.type("Display name", "Lily L".repeat(8));
        host.tap("Save name");
        var name = "Lily L".repeat(8).substring(0, 40);
        // The field and, once saved, the header above it.
        host.await("the new name", () -> host.texts().stream().filter(name::equals).count() == 2);
        assertEquals("lily2", session.account.handle());
        assertEquals(name, session.displayName());
        host.tap("Share username");
        var chooser = shadowOf(host.activity).getNextStartedActivity();
        assertEquals("@lily2", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
    }
}
