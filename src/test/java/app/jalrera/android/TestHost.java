/*
 * Builds MainActivity under Robolectric against a local relay server, then drives its screen
 * through the visible view tree. The constructor installs the keystore, turns off the credential
 * service and points the jalrera.ota property at the relay before building the activity. Lookups
 * search the activity's decor view and the latest dialog that is still showing, matching on text,
 * content description or hint. tap, type and signUp wait through poll, which runs main-looper work
 * between checks.
 */
package app.jalrera.android;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app on the stand-ins and drives MainActivity's screen the way a user does. */
final class TestHost {
    final String url;
    final MainActivity activity;

    TestHost() throws Exception {
        keystore.AndroidKeyStore.install();
        org.robolectric.shadows.ShadowServiceManager.setServiceAvailability("credential", false);
        url = relay.RelayServer.start();
        System.setProperty("jalrera.ota", url + "/ota/");
        // The keystore, the credential-service setting and the OTA property are all in place
        // before setup() runs the activity's creation.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    static void idle() {
        // Runs the tasks queued on Robolectric's main looper, so work that was posted to the UI
        // thread finishes on the test thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until done holds, while background work finishes, for at most 20 s; tells whether it held. */
    static boolean poll(BooleanSupplier done) {
        // At most 1000 rounds of a 20 ms sleep gives about 20 s; done is checked before each
        // sleep, so a condition that already holds returns at once.
        for (int i = 0; i < 1000; i++) {
            idle();
            if (done.getAsBoolean()) return true;
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
        return false;
    }

    void await(String what, BooleanSupplier done) throws InterruptedException {
        // On timeout the failure lists every shown text, which helps to see what the screen held
        // instead.
        if (!poll(done)) fail("Waited for " + what + "; on screen: " + texts());
    }

    List<View> roots() {
        var roots = new ArrayList<View>();
        roots.add(activity.getWindow().getDecorView());
        // Only the most recently created dialog is searched; a dismissed one is skipped through
        // isShowing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) roots.add(dialog.getWindow().getDecorView());
        return roots;
    }

    /** The last view, in the activity then the open dialog, whose text, description or hint is label. */
    View find(String label) {
        // The array lets the lambda assign; each match overwrites the last, so an open dialog's
        // view wins over the activity's.
        View[] found = {null};
        for (var root : roots()) walk(root, v -> {
            if (v.isShown() && (v instanceof TextView t && (label.equals(t.getText().toString()))
                    || label.equals(String.valueOf(v.getContentDescription()))
                    || v instanceof TextInputLayout l && label.equals(String.valueOf(l.getHint())))) found[0] = v;
        });
        // A field matched by its TextInputLayout hint becomes the layout's EditText, so type() can
        // set its text.
        return found[0] instanceof TextInputLayout l ? l.getEditText() : found[0];
    }

    boolean shows(String text) {
        return texts().contains(text);
    }

    List<String> texts() {
        var texts = new ArrayList<String>();
        for (var root : roots()) walk(root, v -> {
            if (v.isShown() && v instanceof TextView t) texts.add(t.getText().toString());
        });
        return texts;
    }

    static void walk(View view, java.util.function.Consumer<View> visit) {
        visit.accept(view);
        // Depth-first, each parent before its children.
        if (view instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) walk(g.getChildAt(i), visit);
    }

    void tap(String label) throws InterruptedException {
        await(label, () -> find(label) != null);
        // The label's row or button takes the click.
        var view = find(label);
        while (!view.isClickable() && view.getParent() instanceof View parent) view = parent;
        view.performClick();
        // Lets handlers posted by the click run before the next step.
        idle();
    }

    void type(String label, String text) throws InterruptedException {
        await(label, () -> find(label) != null);
        ((TextView) find(label)).setText(text);
    }

    /** Creates an account at the relay stand-in through the signed-out screen and waits for the chats. */
    void signUp(String handle) throws InterruptedException {
        type("Server address", url);
        type("Username", handle);
        type("Password", "correct horse battery");
        tap("I am 16 or older and agree to the Terms and the Privacy Policy");
        tap("Create account");
        await("the chat list", () -> activity.session != null && activity.session.isReady() && shows("Chats"));
    }

    /** The view showing text or described by it. */
    static View find(View v, String text) {
        // Unlike the instance find, this returns the first pre-order match, ignores visibility and
        // never unwraps a TextInputLayout.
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
        // Matches come in pre-order, with v itself first.
        if (v instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) out.addAll(all(g.getChildAt(i), type));
        return out;
    }
}
