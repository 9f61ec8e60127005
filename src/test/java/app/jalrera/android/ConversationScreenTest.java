package app.jalrera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sending a text message from MainActivity's conversation: the composer and the Send button, to bob at the relay stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ConversationScreenTest {
    @Test
    public void typedMessageWithEmoticonReachesThePeer() throws Exception {
        keystore.AndroidKeyStore.install();
        org.robolectric.shadows.ShadowServiceManager.setServiceAvailability("credential", false);
        var url = relay.RelayServer.start();
        System.setProperty("jalrera.ota", url + "/ota/");
        var bob = ChatSessionExchangeTest.signUp(url, "bob");
        var a = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> find(a.getWindow().getDecorView(), "Create account") != null);
        var fields = all(a.getWindow().getDecorView(), EditText.class);
        fields.get(0).setText(url);
        fields.get(1).setText("alice");
        fields.get(2).setText("correct horse battery");
        find(a.getWindow().getDecorView(), "I am 16 or older and agree to the Terms and the Privacy Policy").performClick();
        var create = all(a.getWindow().getDecorView(), TextView.class).stream().filter(v -> "Create account".contentEquals(v.getText())).toList();
        create.get(create.size() - 1).performClick();
        await(() -> a.session != null && a.session.isSignedIn());

        // bob is a contact (job 9); his chat is opened and the message typed and sent on the screen.
        var s = a.session;
        var peer = s.resolve("bob");
        s.vault.transaction(new PeerOperation(s, peer, 0));
        bob.vault.transaction(new PeerOperation(bob, bob.resolve("alice"), 0));
        a.openChat(s.findPeer(peer.userId()));
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) find(a.getWindow().getDecorView(), "Message")).setText("hello bob :)");
        assertTrue(find(a.getWindow().getDecorView(), "Send").performClick());
        await(() -> a.messageInput.getText().length() == 0 && s.loadEntries(peer.userId()).size() == 1);
        await(() -> {
            bob.sync(() -> false);
            return bob.loadEntries(s.account.userId()).size() == 1;
        });
        var received = bob.loadEntries(s.account.userId()).get(0);
        assertEquals("hello bob \uD83D\uDE42", bob.loadContent(received, false, false).envelope().text());
        bob.close();
    }

    /** Polls the main looper until done holds, for at most about 20 s. */
    static void await(Check done) throws Exception {
        for (int i = 0; i < 400 && !done.get(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.get());
    }

    interface Check {
        boolean get() throws Exception;
    }

    /** The view showing text or described by it. */
    static View find(View v, String text) {
        if (v instanceof TextView t && (text.contentEquals(t.getText()) || text.contentEquals(String.valueOf(t.getHint())))) return v;
        if (text.equals(String.valueOf(v.getContentDescription()))) return v;
        if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) {
            var f = find(g.getChildAt(i), text);
            if (f != null) return f;
        }
        return null;
    }

    static <T> List<T> all(View v, Class<T> type) {
        var out = new ArrayList<T>();
        if (type.isInstance(v)) out.add(type.cast(v));
        if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) out.addAll(all(g.getChildAt(i), type));
        return out;
    }
}
