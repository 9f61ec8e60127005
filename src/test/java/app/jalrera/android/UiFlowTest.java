package app.jalrera.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The screen's own views against the relay stand-in: sign up bob, start over as a fresh install,
 * sign up alice, add bob as a contact after the safety-number check, open the chat and send.
 * Run: mvn -B test -Dtest=UiFlowTest (the chat is drawn to target/start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class UiFlowTest {
    static void pump(long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(); Thread.sleep(50); }
    }

    static List<View> all(View v) {
        var out = new ArrayList<View>();
        collect(v, out);
        return out;
    }

    static void collect(View v, List<View> out) {
        out.add(v);
        if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
    }

    static boolean shows(View root, String text) {
        for (var v : all(root)) if (v instanceof TextView t && t.getText().toString().contains(text)) return true;
        return false;
    }

    /** Clicks the nearest clickable view around the text. */
    static void click(View root, String text) {
        for (var v : all(root)) if (v instanceof TextView t && text.contentEquals(t.getText()) && v.isEnabled()) {
            View c = v;
            while (c != null && !c.hasOnClickListeners()) c = c.getParent() instanceof View p ? p : null;
            assertNotNull(text, c);
            c.performClick();
            return;
        }
        throw new AssertionError("no " + text);
    }

    static View top(MainActivity a) {
        var d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : a.getWindow().getDecorView();
    }

    static void signUp(MainActivity a, String server, String name) throws Exception {
        var views = all(a.getWindow().getDecorView());
        var edits = new ArrayList<EditText>();
        for (var v : views) if (v instanceof EditText e) edits.add(e);
        edits.get(0).setText(server);
        edits.get(1).setText(name);
        edits.get(2).setText("correct horse battery");
        for (var v : views) if (v instanceof CheckBox c) c.setChecked(true);
        for (var v : views) if (v instanceof Button b && "Create account".contentEquals(b.getText()) && b.isEnabled() && b.getLayoutParams().width != 0) b.performClick();
        pump(6000);
        assertTrue(shows(a.getWindow().getDecorView(), "Chats"));
    }

    static void deleteAll(File f) {
        File[] kids = f.listFiles();
        if (kids != null) for (File k : kids) deleteAll(k);
        f.delete();
    }

    @Test
    public void signUpAddContactAndSend() throws Exception {
        keystore.AndroidKeyStore.install();
        String server = relay.RelayServer.start();
        var controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = controller.get();
        pump(3000);
        assertTrue(shows(a.getWindow().getDecorView(), "I am 16 or older"));
        signUp(a, server, "bob_1");
        // A fresh install for the second user.
        controller.pause().stop().destroy();
        var app = RuntimeEnvironment.getApplication();
        for (String dir : new String[] {"files", "databases", "no_backup"}) deleteAll(new File(app.getDataDir(), dir));
        for (String prefs : new String[] {"preferences", "remote-settings", "admin-identity"}) app.getSharedPreferences(prefs, 0).edit().clear().commit();
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        pump(3000);
        signUp(a, server, "alice_1");
        a.newChatButton.performClick();
        pump(500);
        click(top(a), "Add contact");
        pump(500);
        for (var v : all(top(a))) if (v instanceof EditText e) e.setText("bob_1");
        click(top(a), "Find");
        pump(4000);
        assertTrue(shows(top(a), "Safety number"));
        for (var v : all(top(a))) if (v instanceof CheckBox c) c.setChecked(true);
        click(top(a), "Add contact");
        pump(5000);
        click(a.getWindow().getDecorView(), "@bob_1");
        pump(4000);
        assertNotNull(a.messageInput);
        a.messageInput.setText("Hello Bob");
        for (var v : all(a.getWindow().getDecorView())) if ("Send".contentEquals(String.valueOf(v.getContentDescription()))) v.performClick();
        pump(6000);
        assertTrue(shows(a.getWindow().getDecorView(), "Hello Bob"));
        AppStart.screenshot(a.getWindow().getDecorView());
    }
}
