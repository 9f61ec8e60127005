/*
 * Opens a conversation between alice, who signs up through MainActivity's screens, and bob, who
 * has a ChatSession in a vault of his own, then checks each chat action end to end.
 * openChatWithBob makes each side a contact of the other and opens bob's chat before every test,
 * and close tears the activity down and closes bob afterwards. sendOnScreen and longPress are the
 * shared steps. The first types and sends through the composer and returns bob's copy once his
 * sync has fetched it; the second opens the actions dialog of a shown message. Every check goes
 * through await, which repeats a condition that may throw until it holds.
 */
package app.jalrera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static app.jalrera.android.TestHost.all;
import static app.jalrera.android.TestHost.find;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.jalrera.crypto.ChatEnvelope.Expiry;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Conversation jobs on MainActivity's own views (composer, Send, the message actions dialog, the emoji panel), with bob at the relay stand-in. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the emoji picker lists only emoji the font can draw
public class ConversationScreenTest {
    org.robolectric.android.controller.ActivityController<MainActivity> controller;
    MainActivity a;
    /**
     * Set anew by openChatWithBob before each test: s is alice's session from the activity, bob is
     * his own session, peer is bob as resolved by alice, and url is the relay's base address.
     */
    ChatSession s, bob;
    ChatEngine.Peer peer;
    String url;

    @Before
    public void openChatWithBob() throws Exception {
        keystore.AndroidKeyStore.install();
        org.robolectric.shadows.ShadowServiceManager.setServiceAvailability("credential", false);
        url = relay.RelayServer.start();
        // The jalrera.ota system property is pointed at the relay's /ota/ path before the activity
        // is built.
        System.setProperty("jalrera.ota", url + "/ota/");
        bob = ChatSessionExchangeTest.signUp(url, "bob");
        // The manifest's HIDE_OVERLAY_WINDOWS is granted at install on a device; Robolectric grants it here.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.HIDE_OVERLAY_WINDOWS");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        a = controller.get();
        await(() -> find(a.getWindow().getDecorView(), "Create account") != null);
        var fields = all(a.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText(url);
        fields.get(1).setText("alice");
        fields.get(2).setText("correct horse battery");
        find(a.getWindow().getDecorView(), "I am 16 or older and agree to the Terms and the Privacy Policy").performClick();
        var create = all(a.getWindow().getDecorView(), TextView.class).stream().filter(v -> "Create account".contentEquals(v.getText())).toList();
        create.get(create.size() - 1).performClick();
        // The sign-up steps are the same as ContactsScreenTest.start, but this waits for isReady
        // instead of the Chats screen.
        await(() -> a.session != null && a.session.isReady());
        // bob is a contact; his chat is opened.
        s = a.session;
        peer = s.resolve("bob");
        s.vault.transaction(new PeerOperation(s, peer, 0));
        bob.vault.transaction(new PeerOperation(bob, bob.resolve("alice"), 0));
        // openChat is given the stored Peer from findPeer rather than the one that resolve
        // returned, and idling lets the chat render.
        a.openChat(s.findPeer(peer.userId()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        // Alice's session goes with the activity, so only bob's is closed by hand.
        bob.close();
    }

    /** Types text in the composer, taps Send and waits until bob has it; bob's copy is returned. */
    ChatEngine.Entry sendOnScreen(String text) throws Exception {
        // The ids present before the send are kept so the new entry can be found by difference,
        // wherever it lands in the list.
        var before = s.loadEntries(peer.userId()).stream().map(ChatEngine.Entry::id).toList();
        ((EditText) find(a.getWindow().getDecorView(), "Message")).setText(text);
        // A disabled Send takes no tap (performClick ignores it); a send done enables it again.
        var send = find(a.getWindow().getDecorView(), "Send");
        await(send::isEnabled);
        assertTrue(send.performClick());
        // The send counts as done when the composer is empty and alice holds more entries than
        // before.
        await(() -> a.messageInput.getText().length() == 0 && s.loadEntries(peer.userId()).size() > before.size());
        var id = s.loadEntries(peer.userId()).stream().map(ChatEngine.Entry::id).filter(i -> !before.contains(i)).findFirst().orElseThrow();
        // bob syncs on every poll until the entry with that id reaches him.
        await(() -> {
            bob.sync(() -> false);
            return bob.findEntry(id) != null;
        });
        return bob.findEntry(id);
    }

    /** Long-presses the shown message and returns the actions dialog's view tree. */
    View longPress(String shown) throws Exception {
        await(() -> find(a.messageList, shown) != null);
        var v = find(a.messageList, shown);
        while (!v.isLongClickable()) v = (View) v.getParent();
        assertTrue(v.performLongClick());
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    @Test
    public void job14TypedMessagesWithEmoticonReachThePeerOneAfterTheOther() throws Exception {
        var received = sendOnScreen("hello bob :)");
        // The emoticon reaches bob replaced by the emoji written as a surrogate pair in the
        // expected text.
        assertEquals("hello bob \uD83D\uDE42", bob.loadContent(received, false, false).envelope().text());
        // A second send after the first checks that the composer and Send work again in sequence.
        assertEquals("again", bob.loadContent(sendOnScreen("again"), false, false).envelope().text());
    }

    @Test
    public void job16MessageFromBobShownInTheOpenChatIsReadAndBobGetsTheReceipt() throws Exception {
        var id = java.util.UUID.randomUUID();
        // bob sends and syncs from his own session, and no sync is called on alice's side, so her
        // app must take the message in by itself.
        bob.sendDirect(bob.findPeer(s.account.userId()), "hi alice", null, Expiry.ONE_DAY, null, null, id, System.currentTimeMillis(), () -> { });
        bob.sync(() -> false);
        // The app's syncer takes it in; the 250 ms UI tick redraws the open chat (every 3 s).
        await(() -> s.findEntry(id) != null);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            return find(a.messageList, "hi alice") != null;
        });
        // Shown in the open chat, it is read: bob sees READ and alice's list shows no unread badge.
        await(() -> {
            bob.sync(() -> false);
            return "READ".equals(bob.findEntry(id).state());
        });
        assertTrue(find(a.getWindow().getDecorView(), "Back").performClick());
        // After Back, bob's row in the chat list must exist and have no badge.
        await(() -> a.chatListRows.get(peer.userId()) != null && a.chatListRows.get(peer.userId()).badge == null);
    }

    @Test
    public void job13ReportFromAMessageCarriesItsId() throws Exception {
        var admin = ChatSessionExchangeTest.signUp(url, relay.RelayServer.ADMIN_HANDLE);
        var id = java.util.UUID.randomUUID();
        bob.sendDirect(bob.findPeer(s.account.userId()), "buy now", null, Expiry.ONE_DAY, null, null, id, System.currentTimeMillis(), () -> { });
        bob.sync(() -> false);
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250));
            return find(a.messageList, "buy now") != null;
        });
        // More > Report lists the reasons; the chosen one is confirmed and sent with the message's id.
        assertTrue(find(longPress("buy now"), "More").performClick());
        shadowOf(Looper.getMainLooper()).idle();
        ContactsScreenTest.tap(a, "Report");
        // The first reason is picked. The report is fetched as raw maps, so messageIds and
        // targetId are compared as strings.
        a.activeDialog.listView.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        ContactsScreenTest.tap(a, "Send report");
        await(() -> admin.api.call("GET", "/safety/reports", null, java.util.Map[].class).length == 1);
        var report = admin.api.call("GET", "/safety/reports", null, java.util.Map[].class)[0];
        assertEquals(List.of(id.toString()), report.get("messageIds"));
        assertEquals(peer.userId().toString(), report.get("targetId"));
        admin.close();
    }

    @Test
    public void job17ChosenExpiryGoesWithTheMessage() throws Exception {
        assertTrue(find(a.getWindow().getDecorView(), "Disappearing messages").performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // The list position for ONE_HOUR is its index in MainActivity.EXPIRY_VALUES, so the click
        // follows any reordering of that array.
        a.activeDialog.listView.performItemClick(null, List.of(MainActivity.EXPIRY_VALUES).indexOf(Expiry.ONE_HOUR), 0);
        shadowOf(Looper.getMainLooper()).idle();
        var received = sendOnScreen("for an hour");
        assertEquals(Expiry.ONE_HOUR, received.expiry());
        var sealed = bob.loadContent(received, false, false).envelope();
        // One hour is 3,600,000 ms, and expiresAt minus sentAt in bob's envelope must be exactly
        // that.
        assertEquals(3_600_000L, sealed.expiresAt() - sealed.sentAt());
        // The chat list's row tells when it vanishes.
        assertTrue(find(a.getWindow().getDecorView(), "Back").performClick());
        await(() -> a.chatListView != null && find(a.chatListView, "The next message vanishes in 59 minutes") != null);
        // The view found by the full sentence must itself show the short form 59 min.
        assertEquals("59 min", ((TextView) find(a.chatListView, "The next message vanishes in 59 minutes")).getText().toString());
    }

    @Test
    public void job19ReplyCarriesItsQuote() throws Exception {
        var question = sendOnScreen("lunch?");
        // Reply in the actions dialog arms the composer, so the next sendOnScreen carries a
        // reference holding the question's id and its text.
        assertTrue(find(longPress("lunch?"), "Reply").performClick());
        shadowOf(Looper.getMainLooper()).idle();
        var ref = bob.loadContent(sendOnScreen("yes"), false, false).envelope().reference();
        assertEquals(question.id(), ref.messageId());
        assertEquals("lunch?", ref.quote());
    }

    @Test
    public void job20ReactionsShowOnTheRowAndOneFromTheActionsDialogReachesThePeer() throws Exception {
        var received = sendOnScreen("react to me");
        assertTrue(find(longPress("react to me"), "\uD83D\uDC4D").performClick());
        // The emoji button in alice's actions dialog reacts. The first wait sees it stored as her
        // own reaction, and the second syncs both sides until bob holds it as theirs.
        await(() -> "\uD83D\uDC4D".equals(s.findEntry(received.id()).reactionMine()));
        await(() -> {
            s.sync(() -> false);
            bob.sync(() -> false);
            return "\uD83D\uDC4D".equals(bob.findEntry(received.id()).reactionTheirs());
        });
        // Bob's reaction shows on the row beside alice's; alice removes hers (the chosen emoji) and it leaves nothing.
        bob.sendReaction(bob.findEntry(received.id()), "\uD83D\uDE2E", r -> { });
        bob.sync(() -> false);
        await(() -> {
            s.sync(() -> false);
            a.refreshChat();
            // rowText joins the row's texts with comma and space, so both emoji with two spaces
            // between them can only match inside a single text view.
            return rowText(received.id()).contains("\uD83D\uDC4D  \uD83D\uDE2E");
        });
        // Pressing the same emoji again removes alice's reaction; bob's must stay, and the row
        // must not print null where hers was.
        assertTrue(find(longPress("react to me"), "\uD83D\uDC4D").performClick());
        await(() -> {
            a.refreshChat();
            return s.findEntry(received.id()).reactionMine() == null && !rowText(received.id()).contains("\uD83D\uDC4D");
        });
        assertTrue(rowText(received.id()).contains("\uD83D\uDE2E") && !rowText(received.id()).contains("null"));
    }

    String rowText(java.util.UUID id) {
        // entryIndex maps an entry id to its row view. A missing row gives an empty string, so
        // waits keep polling.
        var row = a.entryIndex.get(id);
        return row == null ? "" : all(row, TextView.class).stream().map(t -> t.getText().toString()).toList().toString();
    }

    @Test
    public void job21EditDialogSavesAndBobSeesTheEdit() throws Exception {
        var received = sendOnScreen("helo");
        assertTrue(find(longPress("helo"), "Edit").performClick());
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) find(a.activeDialog.getWindow().getDecorView(), "Message")).setText("hello");
        // The edit dialog's positive button saves, and bob's entry must then be marked edited and
        // carry the new text.
        assertTrue(a.activeDialog.positiveButton().performClick());
        await(() -> {
            bob.sync(() -> false);
            return bob.findEntry(received.id()).edited();
        });
        assertEquals("hello", bob.loadContent(bob.findEntry(received.id()), false, false).envelope().text());
    }

    @Test
    public void job23ForwardPickerSendsTheTextToCarol() throws Exception {
        var carol = ChatSessionExchangeTest.signUp(url, "carol");
        s.vault.transaction(new PeerOperation(s, s.resolve("carol"), 0));
        carol.vault.transaction(new PeerOperation(carol, carol.resolve("alice"), 0));
        var received = sendOnScreen("news");
        assertTrue(find(longPress("news"), "Forward").performClick());
        await(() -> a.activeDialog != null && a.activeDialog.isShowing() && find(a.activeDialog.getWindow().getDecorView(), "carol") != null);
        var list = a.activeDialog.listView;
        // The forward picker lists contacts by name. The loop clicks every item whose text is
        // carol, and the positive button then sends.
        for (int i = 0; i < list.getCount(); i++) if ("carol".contentEquals(String.valueOf(list.getItemAtPosition(i)))) list.performItemClick(null, i, i);
        assertTrue(a.activeDialog.positiveButton().performClick());
        await(() -> {
            carol.sync(() -> false);
            // carol has had no other chat with alice, so exactly one entry means the forward
            // arrived.
            return carol.loadEntries(s.account.userId()).size() == 1;
        });
        assertEquals("news", carol.loadContent(carol.loadEntries(s.account.userId()).get(0), false, false).envelope().text());
        carol.close();
    }

    @Test
    public void job22DeleteForMeKeepsBobsCopyAndForEveryoneRemovesIt() throws Exception {
        var mine = sendOnScreen("only mine");
        var both = sendOnScreen("both copies");
        assertTrue(find(longPress("only mine"), "Delete").performClick());
        deleteChoice("Delete for me");
        await(() -> s.findEntry(mine.id()) == null);
        assertTrue(find(longPress("both copies"), "Delete").performClick());
        // Delete for everyone is checked through bob's sync. The final sync then shows that the
        // message deleted only for alice is still on bob's side.
        deleteChoice("Delete for everyone");
        await(() -> {
            bob.sync(() -> false);
            return bob.findEntry(both.id()) == null;
        });
        bob.sync(() -> false);
        assertTrue(bob.findEntry(mine.id()) != null);
    }

    void deleteChoice(String label) throws Exception {
        // Waits until the open dialog shows the label, then climbs from it to a clickable
        // ancestor.
        await(() -> a.activeDialog != null && a.activeDialog.isShowing() && find(a.activeDialog.getWindow().getDecorView(), label) != null);
        var v = find(a.activeDialog.getWindow().getDecorView(), label);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void job24CopyPutsTheTextOnTheClipboard() throws Exception {
        sendOnScreen("copy me");
        assertTrue(find(longPress("copy me"), "Copy").performClick());
        shadowOf(Looper.getMainLooper()).idle();
        var clip = ((ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip();
        // The clip's first item holds the message text, and the clip's label is Message.
        assertEquals("copy me", clip.getItemAt(0).getText().toString());
        assertEquals("Message", clip.getDescription().getLabel().toString());
    }

    @Test
    public void job15SixOfSevenPickedPhotosReachThePeerAsOneAlbum() throws Exception {
        var picked = new ArrayList<android.net.Uri>();
        // Seven JPEG files with different shades are written to the cache dir and later handed
        // back together as one multi-item ClipData.
        for (int i = 0; i < 7; i++) {
            var f = new java.io.File(a.getCacheDir(), "picked" + i + ".jpg");
            java.nio.file.Files.write(f.toPath(), jpeg(i));
            picked.add(android.net.Uri.fromFile(f));
        }
        assertTrue(find(a.getWindow().getDecorView(), "Send an image").performClick());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Choose images").performClick());
        var clip = android.content.ClipData.newRawUri("", picked.get(0));
        for (int i = 1; i < 7; i++) clip.addItem(new android.content.ClipData.Item(picked.get(i)));
        var result = new android.content.Intent();
        result.setClipData(clip);
        // receiveResult answers the intent the activity started for a result with RESULT_OK and
        // the clip.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, android.app.Activity.RESULT_OK, result);
        // The overflow message shows over the preview of the first six, which stays open.
        await(() -> ShadowDialog.getLatestDialog().isShowing() && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Only 6 photos go at once.") != null);
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "OK").performClick());
        // The preview is the activity's dialog. Once the overflow notice is dismissed it must
        // still be showing and offer to send six photos.
        var preview = a.activeDialog;
        assertTrue(preview.isShowing() && find(preview.getWindow().getDecorView(), "Send 6 photos") != null);
        // An album goes out only once the 250 ms tick has seen the connection.
        await(() -> { shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(250)); return a.connected; });
        assertTrue(find(preview.getWindow().getDecorView(), "Send").performClick());
        await(() -> {
            bob.sync(() -> false);
            return bob.loadEntries(s.account.userId()).size() == 6;
        });
        var got = bob.loadEntries(s.account.userId());
        // All six must arrive as images that share the album id of the first.
        assertTrue(got.stream().allMatch(e -> e.image() && e.album().id().equals(got.get(0).album().id())));
    }

    @Test
    public void job16PhotoTilesOpenTheViewerThatPagesThroughTheChatsPhotos() throws Exception {
        var alice = bob.findPeer(s.account.userId());
        for (int i = 0; i < 2; i++)
            bob.sendDirect(alice, null, jpeg(i), app.jalrera.crypto.ChatEnvelope.Expiry.ONE_DAY, null, null, java.util.UUID.randomUUID(), System.currentTimeMillis(), () -> { });
        await(() -> {
            bob.sync(() -> false);
            s.sync(() -> false);
            a.refreshChat();
            // Both thumbnails must finish loading before the first is tapped. The viewer's counter
            // then reads 1 / 2, and the next button moves it to 2 / 2.
            return all(a.messageList, PhotoThumbnail.class).stream().filter(t -> t.loaded).count() == 2;
        });
        assertTrue(all(a.messageList, PhotoThumbnail.class).get(0).performClick());
        await(() -> a.photoViewer != null && a.photoViewer.counter != null && "1 / 2".contentEquals(a.photoViewer.counter.getText()));
        assertTrue(a.photoViewer.nextButton.performClick());
        await(() -> "2 / 2".contentEquals(a.photoViewer.counter.getText()));
    }

    @Test
    public void job17ViewOnceMessageOpensOnceAfterAsking() throws Exception {
        var id = java.util.UUID.randomUUID();
        bob.sendDirect(bob.findPeer(s.account.userId()), "only once", null, app.jalrera.crypto.ChatEnvelope.Expiry.VIEW_ONCE, null, null, id, System.currentTimeMillis(), () -> { });
        await(() -> {
            bob.sync(() -> false);
            s.sync(() -> false);
            a.refreshChat();
            return find(a.messageList, "View once") != null;
        });
        var v = find(a.messageList, "View once");
        while (!v.isClickable()) v = (View) v.getParent();
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
        // Tapping the message first asks; only Open in that dialog shows the content.
        assertTrue(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Open").performClick());
        await(() -> a.contentDialog != null && find(a.contentDialog.getWindow().getDecorView(), "only once") != null);
        // Opened, it is gone from the chat and bob sees it READ.
        await(() -> s.findEntry(id) == null && find(a.messageList, "View once") == null);
        await(() -> {
            bob.sync(() -> false);
            return "READ".equals(bob.findEntry(id).state());
        });
    }

    @Test
    public void job19TappingAQuoteShowsTheRepliedMessage() throws Exception {
        var alice = bob.findPeer(s.account.userId());
        var original = java.util.UUID.randomUUID();
        bob.sendDirect(alice, "the original", null, app.jalrera.crypto.ChatEnvelope.Expiry.ONE_DAY, null, null, original, System.currentTimeMillis(), () -> { });
        bob.sendDirect(alice, "the reply", null, app.jalrera.crypto.ChatEnvelope.Expiry.ONE_DAY,
                new app.jalrera.crypto.ChatEnvelope.Reference(original, "the original", false), null, java.util.UUID.randomUUID(), System.currentTimeMillis(), () -> { });
        await(() -> {
            bob.sync(() -> false);
            s.sync(() -> false);
            a.refreshChat();
            return find(a.messageList, "↪ the original") != null;
        });
        // The quote is shown as ↪ followed by the quoted text, and tapping it leads to the
        // original's row.
        assertTrue(find(a.messageList, "↪ the original").performClick());
        // MainActivityTask 12 tints the row (FadeHighlightTask fades the tint out).
        await(() -> a.entryIndex.get(original) != null && a.entryIndex.get(original).getForeground() instanceof android.graphics.drawable.ColorDrawable);
    }

    static byte[] jpeg(int shade) {
        // A 40 by 30 bitmap filled with a fixed opaque colour plus shade, so each picture differs
        // by shade and is compressed as JPEG at quality 90. Shade 6 raises the blue byte from 0x99
        // to 0x9F, so the sum stays within that byte.
        var bitmap = android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699 + shade);
        var out = new java.io.ByteArrayOutputStream();
        bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void job18PeerTypingShowsInTheChatHeader() throws Exception {
        bob.start();
        bob.presence.setActive(true);
        bob.presence.localUser = s.account.userId();
        bob.presence.pollUntil = android.os.SystemClock.elapsedRealtime() + 5_000;
        // bob's session is started, his presence is made active toward alice with a poll window
        // five seconds past now, and it is then refreshed.
        bob.presence.refresh();
        // The next 5-second poll refreshes presence, then fetches the open chat's and shows it under the name.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(MainActivity.POLL_MS));
        await(() -> "typing…".contentEquals(a.subtitleView.getText()));
    }

    @Test
    public void job45EmojiPanelInsertsIntoTheComposerAndTheEmojiAloneShowsLarge() throws Exception {
        assertTrue(find(a.getWindow().getDecorView(), "Emoji").performClick());
        shadowOf(Looper.getMainLooper()).idle();
        var grid = a.emojiPicker.grid;
        // Item 0 of the emoji grid inserts the first of EmojiUtils.QUICK_REACTIONS into the empty
        // composer.
        assertTrue(grid.performItemClick(null, 0, 0));
        assertEquals(EmojiUtils.QUICK_REACTIONS.get(0), a.messageInput.getText().toString());
        var sent = sendOnScreen("\uD83D\uDE02");
        var text = sendOnScreen("text");
        await(() -> a.entryIndex.containsKey(sent.id()) && a.entryIndex.containsKey(text.id()));
        // The first TextView of a message that holds one emoji alone must have a larger text size
        // than that of a plain text message.
        assertTrue(all(a.entryIndex.get(sent.id()), TextView.class).get(0).getTextSize() > all(a.entryIndex.get(text.id()), TextView.class).get(0).getTextSize());
        // At 4096 characters nothing more goes in.
        a.messageInput.setText("x".repeat(4096));
        grid.performItemClick(null, 0, 0);
        assertEquals(4096, a.messageInput.length());
    }

    /** Polls the main looper until done holds, for at most about 20 s. */
    static void await(Check done) throws Exception {
        // Exceptions from the check are wrapped in AssertionError, so an exception inside a wait
        // fails the test at once instead of counting as not done.
        assertTrue(TestHost.poll(() -> {
            try { return done.get(); } catch (Exception e) { throw new AssertionError(e); }
        }));
    }

    /**
     * Like BooleanSupplier, but the condition may throw checked exceptions, which the sync and api
     * calls used in the waits can declare.
     */
    interface Check {
        boolean get() throws Exception;
    }
}
