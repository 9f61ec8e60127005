/*
 * Drives MainActivity through Robolectric by finding views by their text and clicking them, with
 * the relay from relay.RelayServer.start() per test. start fills the sign-up form and waits for
 * the Chats screen. homeWith signs other handles up in their own vaults, stores them as alice's
 * contacts through PeerOperation and refreshes the list. The static current and controller hold
 * the activity so that shown() can print the screen's text when a wait fails, and finish() tears
 * it down after each test. tap and select climb to a clickable ancestor before clicking, then idle
 * the main looper so posted work runs.
 */
package app.jalrera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static app.jalrera.android.TestHost.all;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Contacts and chat-list jobs driven through MainActivity's own views, against the relay stand-in. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class ContactsScreenTest {
    /**
     * The credential service is marked unavailable before the activity is built. The first three
     * EditTexts are filled in order as server URL, handle and password. The consent box is clicked
     * first. More than one view carries the text Create account, and the last one is clicked.
     * Sign-up counts as done only once the session is signed in and Chats is shown.
     */
    static MainActivity start(String url, String handle) {
        keystore.AndroidKeyStore.install();
        org.robolectric.shadows.ShadowServiceManager.setServiceAvailability("credential", false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        var a = controller.get();
        await(() -> find(a, "Create account") != null);
        var fields = all(a.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText(url);
        fields.get(1).setText(handle);
        fields.get(2).setText("correct horse battery");
        find(a, "I am 16 or older and agree to the Terms and the Privacy Policy").performClick();
        var buttons = all(a.getWindow().getDecorView(), TextView.class).stream().filter(v -> "Create account".contentEquals(v.getText())).toList();
        buttons.get(buttons.size() - 1).performClick();
        await(() -> a.session != null && a.session.isSignedIn() && find(a, "Chats") != null);
        current = a;
        return a;
    }

    static MainActivity current;
    static org.robolectric.android.controller.ActivityController<MainActivity> controller;

    /** The activity goes, closing its session and executor, so no thread outlives the test. */
    @org.junit.After
    public void finish() {
        // pause, stop and destroy run in lifecycle order, and the null check covers a test that
        // failed before start built an activity.
        if (controller != null) controller.pause().stop().destroy();
        controller = null;
        current = null;
    }

    /** The texts on the screen, for a failed wait's message. */
    static String shown() {
        if (current == null) return "";
        var texts = new ArrayList<String>();
        for (var t : all(current.getWindow().getDecorView(), TextView.class)) texts.add(t.getText().toString());
        var d = current.activeDialog;
        // A showing dialog has its own decor view, so its texts are appended after the screen's.
        if (d != null && d.isShowing()) for (var t : all(d.getWindow().getDecorView(), TextView.class)) texts.add(t.getText().toString());
        return texts.toString();
    }

    /** Polls the main looper until done holds (background work runs on the activity's executor). */
    static void await(BooleanSupplier done) {
        // The screen's texts become the assertion message, so a timed-out wait reports what was
        // visible.
        assertTrue(shown(), TestHost.poll(done));
    }

    /** The view showing text, in the open dialog first, then on the screen. */
    static View find(MainActivity a, String text) {
        // The dialog is searched first so that a label which also appears behind it, such as Add
        // contact, resolves to the dialog's view.
        var d = a.activeDialog;
        if (d != null && d.isShowing()) {
            var v = TestHost.find(d.getWindow().getDecorView(), text);
            if (v != null) return v;
        }
        return TestHost.find(a.getWindow().getDecorView(), text);
    }

    static void tap(MainActivity a, String text) {
        var v = find(a, text);
        assertNotNull(text, v);
        while (!v.isClickable() && v.getParent() instanceof View parent) v = parent;
        v.performClick();
        // Idling runs the handlers that the click posted before the caller looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Alice, signed up through the screen, with the given accounts added as contacts (each signed up on its own phone). */
    static MainActivity homeWith(String url, String... handles) throws Exception {
        keystore.AndroidKeyStore.install();
        // Each contact signs up and its session is closed at once, because only its account on the
        // relay is needed afterwards.
        for (var h : handles) ChatSessionExchangeTest.signUp(url, h).close();
        var a = start(url, "alice");
        // Each handle is resolved and stored as alice's contact with PeerOperation code 0 inside
        // her vault transaction. refreshChats then redraws the list, and the wait looks for the
        // first handle's row, so at least one handle must be passed.
        for (var h : handles) a.session.vault.transaction(new PeerOperation(a.session, a.session.resolve(h), 0));
        a.refreshChats();
        await(() -> find(a, handles[0]) != null);
        return a;
    }

    static ChatEngine.Peer peer(MainActivity a, String handle) {
        // orElseThrow fails the test when no stored peer has that handle.
        return a.session.peers().stream().filter(p -> handle.equals(p.handle())).findFirst().orElseThrow();
    }

    static void select(MainActivity a, String name) {
        var v = find(a, name);
        while (!v.hasOnClickListeners()) v = (View) v.getParent();
        v.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addContactByUsername() throws Exception {
        keystore.AndroidKeyStore.install();
        String url = relay.RelayServer.start();
        var bob = ChatSessionExchangeTest.signUp(url, "bob");
        var a = start(url, "alice");
        current = a;
        tap(a, "New chat");
        tap(a, "Add contact");
        // The first EditText in the dialog is the username field.
        all(a.activeDialog.getWindow().getDecorView(), EditText.class).get(0).setText("bob");
        tap(a, "Find");
        await(() -> find(a, "Verify contact") != null);
        // The dialog shows the number bob's phone shows for itself; adding waits for the box.
        String own = ChatSession.safetyNumber(bob.account.userId(), java.util.Base64.getEncoder().encodeToString(bob.signal.publicIdentity()));
        assertNotNull(find(a, own));
        var add = find(a, "Add contact");
        // The Add contact button is checked as disabled before the confirmation box is tapped.
        assertFalse(add.isEnabled());
        tap(a, "I compared this with their Profile > Verify identity in person or through another trusted channel.");
        add.performClick();
        // The first wait is for the stored contact and the second for its drawn row.
        await(() -> a.session.hasUser(bob.account.userId()));
        await(() -> find(a, "bob") != null);
        bob.close();
    }

    @Test
    public void browseFilterAndSearch() throws Exception {
        var a = homeWith(relay.RelayServer.start(), "bob", "carol");
        // No message has been sent to either contact, so the Unread filter shows the empty text.
        tap(a, "Unread");
        assertNotNull(find(a, "No chats match."));
        tap(a, "All");
        assertNotNull(find(a, "bob"));
        // The first EditText on the home screen is the search field; the text car keeps carol and
        // hides bob.
        all(a.getWindow().getDecorView(), EditText.class).get(0).setText("car");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(a, "carol"));
        assertEquals(null, find(a, "bob"));
        // ChatMarkOperation with true for bob is applied straight to the vault. Clearing the
        // search and calling refreshChats make the list re-read, after which the Muted filter must
        // show bob and not carol.
        a.session.vault.transaction(new ChatMarkOperation(a.session, true, peer(a, "bob").userId(), 0));
        all(a.getWindow().getDecorView(), EditText.class).get(0).setText("");
        a.refreshChats();
        tap(a, "Muted");
        await(() -> find(a, "bob") != null && find(a, "carol") == null);
    }

    @Test
    public void pinMuteMarkRead() throws Exception {
        var a = homeWith(relay.RelayServer.start(), "bob", "carol");
        var bob = peer(a, "bob").userId();
        // Long-pressing bob starts a selection, so Pin acts on him alone.
        select(a, "bob");
        tap(a, "Pin");
        await(() -> a.session.idsWithPrefix("pinned/").contains(bob) && find(a, "📌 bob") != null);
        select(a, "carol");
        // carol joins a selection that still holds bob, so a count of 2 shows that Mute, and then
        // Read, act on both selected rows.
        tap(a, "Mute");
        await(() -> a.session.idsWithPrefix("muted/").size() == 2);
        tap(a, "Read");
        await(() -> a.session.idsWithPrefix("unread-mark/").size() == 2);
        // The swipe action of a pinned row unpins it.
        a.clearSelection();
        // With the selection cleared, Unpin is tapped from bob's row.
        tap(a, "Unpin");
        await(() -> a.session.idsWithPrefix("pinned/").isEmpty());
    }

    @Test
    public void clearChatsAndRemoveContacts() throws Exception {
        var a = homeWith(relay.RelayServer.start(), "bob", "carol");
        var bob = peer(a, "bob");
        // One message is sent to bob so that clearing his chat has an entry to remove.
        a.session.sendDirect(bob, "hi", null, app.jalrera.crypto.ChatEnvelope.Expiry.ONE_DAY, null, null, java.util.UUID.randomUUID(), System.currentTimeMillis(), () -> { });
        select(a, "bob");
        select(a, "carol");
        tap(a, "More");
        tap(a, "Clear 2 chats");
        tap(a, "Clear");
        // Clear 2 chats opens a confirmation whose Clear button does the work. The wait checks
        // that bob's entries are gone while his contact stays.
        await(() -> a.session.loadEntries(bob.userId()).isEmpty() && a.session.hasUser(bob.userId()));
        // The first selection is cleared, and both rows are selected again for removal.
        a.clearSelection();
        select(a, "bob");
        select(a, "carol");
        tap(a, "More");
        tap(a, "Remove 2 contacts");
        tap(a, "Remove");
        // Removal must empty both the session's peers and the contact/ names in the vault.
        await(() -> a.session.peers().isEmpty() && a.session.vault.names("contact/").isEmpty());
    }

    @Test
    public void blockFromTheList() throws Exception {
        var a = homeWith(relay.RelayServer.start(), "bob", "carol");
        var bob = peer(a, "bob");
        var carol = peer(a, "carol").userId();
        select(a, "bob");
        select(a, "carol");
        tap(a, "Block");
        // The first Block is the selection action and the second is the confirmation in the
        // dialog.
        tap(a, "Block");
        await(() -> a.session.blockList.isBlocked(bob.userId()) && a.session.blockList.isBlocked(carol));
        assertTrue(a.session.idsWithPrefix("blocked/").contains(bob.userId()));
        // Unblocking starts from Settings → Blocked accounts (tapped again if the block's own step went back home).
        await(() -> { if (find(a, "Blocked accounts") == null) tap(a, "Settings"); return find(a, "Blocked accounts") != null; });
        tap(a, "Blocked accounts");
        // Position 0 of the blocked list is clicked. Which account sits there is not checked, only
        // that one account is still blocked afterwards.
        a.activeDialog.listView.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        tap(a, "Unblock");
        await(() -> a.session.blockList.blockedIds().size() == 1);
    }

    @Test
    public void renameAndMuteFromTheChatMenu() throws Exception {
        var a = homeWith(relay.RelayServer.start(), "bob");
        var bob = peer(a, "bob").userId();
        tap(a, "bob");
        await(() -> find(a, "More") != null);
        tap(a, "More");
        menu("Rename");
        // The field takes 40 characters of the 45 typed.
        all(a.activeDialog.getWindow().getDecorView(), EditText.class).get(0).setText("Bobby".repeat(9));
        tap(a, "Save");
        await(() -> "Bobby".repeat(8).equals(a.session.findPeer(bob).nickname()));
        tap(a, "More");
        menu("Mute");
        await(() -> a.session.idsWithPrefix("muted/").contains(bob));
    }

    /** Invokes the item titled title of the popup menu shown last. */
    static void menu(String title) {
        var menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu().getMenu();
        for (int i = 0; i < menu.size(); i++)
            if (title.contentEquals(menu.getItem(i).getTitle())) ((com.android.internal.view.menu.MenuItemImpl) menu.getItem(i)).invoke();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void viewOneContact() throws Exception {
        var a = homeWith(relay.RelayServer.start(), "bob");
        var bob = peer(a, "bob");
        tap(a, "bob");
        await(() -> find(a, "More") != null);
        tap(a, "More");
        menu("Contact identity");
        // The identity dialog shows the user id, a colon, a line break and the identity key.
        assertNotNull(find(a, bob.userId() + ":\n" + bob.identityKey()));
        // The dialog is closed before More is tapped again, so the next find does not search it.
        a.closeDialog();
        tap(a, "More");
        menu("Profile");
        await(() -> find(a, "@bob") != null);
        tap(a, "Safety number");
        assertNotNull(find(a, "Safety number with bob"));
        // The number must equal ChatSession.safetyNumber over bob's user id and his stored
        // identity key, followed by the fixed explanation.
        assertNotNull(find(a, ChatSession.safetyNumber(bob.userId(), bob.identityKey())
                + "\n\nCompare this number with your contact in person. If it matches, your chat is end-to-end encrypted with them."));
    }

    @Test
    public void ownSafetyNumber() throws Exception {
        keystore.AndroidKeyStore.install();
        var a = start(relay.RelayServer.start(), "alice");
        tap(a, "Settings");
        await(() -> find(a, "@alice") != null);
        tap(a, "Your safety number");
        var s = a.session;
        // The own number is derived from alice's public identity key in Base64, the same way
        // addContactByUsername derives bob's.
        assertNotNull(find(a, ChatSession.safetyNumber(s.account.userId(), java.util.Base64.getEncoder().encodeToString(s.signal.publicIdentity()))));
    }

    @Test
    public void reportFromTheChatMenu() throws Exception {
        String url = relay.RelayServer.start();
        var a = homeWith(url, "bob");
        // The admin account, signed up with relay.RelayServer.ADMIN_HANDLE, is the session used
        // below to read /safety/reports.
        var admin = ChatSessionExchangeTest.signUp(url, relay.RelayServer.ADMIN_HANDLE);
        tap(a, "bob");
        await(() -> find(a, "More") != null);
        tap(a, "More");
        menu("Report user");
        // Item 1 of the reasons list is chosen, and the stored report must then carry HARASSMENT
        // as its reason and bob as its target.
        a.activeDialog.listView.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        tap(a, "Send report");
        await(() -> admin.api.call("GET", "/safety/reports", null, AccountSafety.Report[].class).length == 1);
        var report = admin.api.call("GET", "/safety/reports", null, AccountSafety.Report[].class)[0];
        assertEquals(peer(a, "bob").userId(), report.targetId());
        assertEquals(ReportReason.HARASSMENT, report.reason());
        admin.close();
    }
}
