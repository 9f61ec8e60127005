package app.jalrera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Sign-up, sign-in, lock and sign-out as a user does them on MainActivity's own views, against the relay stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInScreenTest {
    String url;
    MainActivity activity;

    @Before
    public void start() throws Exception {
        keystore.AndroidKeyStore.install();
        org.robolectric.shadows.ShadowServiceManager.setServiceAvailability("credential", false);
        url = relay.RelayServer.start();
        System.setProperty("jalrera.ota", url + "/ota/");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> find(activity.contentRoot, "Create account", 1) != null);
    }

    /** Polls the main looper until done holds, for at most 20 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    /** The nth (0-based) view showing text, or the text field with that hint. */
    static View find(View view, String text, int nth) {
        var found = new java.util.ArrayList<View>();
        collect(view, text, found);
        return found.size() > nth ? found.get(nth) : null;
    }

    static void collect(View view, String text, java.util.List<View> found) {
        if (view instanceof TextInputLayout layout && text.equals(String.valueOf(layout.getHint()))) found.add(layout.getEditText());
        else if (view instanceof TextView t && text.equals(t.getText().toString())) found.add(view);
        if (view instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), text, found);
    }

    void type(String hint, String text) {
        ((TextView) find(activity.contentRoot, hint, 0)).setText(text);
    }

    void tap(String text, int nth) {
        assertTrue(find(activity.contentRoot, text, nth).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills the signed-out screen and submits it; register picks the "Create account" tab's form. */
    void submit(String handle, String password, boolean register) {
        if (!register) tap("Sign in", 0);
        type("Server address", url);
        type("Username", handle);
        type("Password", password);
        if (register) ((CompoundButton) find(activity.contentRoot, "I am 16 or older and agree to the Terms and the Privacy Policy", 0)).setChecked(true);
        tap(register ? "Create account" : "Sign in", 1);
    }

    @Test
    public void signUpOnTheScreen() throws Exception {
        submit("erin", "correct horse battery", true);
        await(() -> activity.session != null && activity.session.isSignedIn());
        assertEquals("erin", activity.session.account.handle());
        await(() -> find(activity.contentRoot, "Create account", 0) == null);
    }
}
