/*
 * Drives MainActivity through its real views against a relay started for each test. Before each
 * test, a fresh activity is set up and the test waits until the signed-out form shows. The helpers
 * find views by text, content description or text-field hint, searching the open dialog if one
 * shows and the main content otherwise; type and tap act on the match, and tap then runs posted
 * main-thread work. await polls through TestHost and, on timeout, fails with every text on the
 * current screen. After each test the activity goes through pause, stop and destroy, and its
 * executor is awaited.
 */
package app.jalrera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
// Shares AppStart's sandbox: WorkManager's static instance started here must not serve ExpiryWorkerTest.
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class SignInScreenTest {
    String url;
    MainActivity activity;
    org.robolectric.android.controller.ActivityController<MainActivity> controller;

    @Before
    public void start() throws Exception {
        keystore.AndroidKeyStore.install();
        org.robolectric.shadows.ShadowServiceManager.setServiceAvailability("credential", false);
        url = relay.RelayServer.start();
        // The "jalrera.ota" property is aimed at the relay's /ota/ path before the activity is
        // built.
        System.setProperty("jalrera.ota", url + "/ota/");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Index 1 is the second "Create account" match, the submit button that submit taps; index
        // 0 is the tab.
        await(() -> find(activity.contentRoot, "Create account", 1) != null);
    }

    /** The activity closes its session and threads, as when the user leaves it. */
    @org.junit.After
    public void finish() throws InterruptedException {
        // Lifecycle calls must go in this order. Awaiting the executor keeps this test's
        // background work from running into the next test.
        controller.pause().stop().destroy();
        activity.executor.awaitTermination(10, java.util.concurrent.TimeUnit.SECONDS);
    }

    /** Polls the main looper until done holds, for at most 20 s. */
    void await(BooleanSupplier done) throws InterruptedException {
        if (!TestHost.poll(done)) throw new AssertionError("Screen: " + texts(screen(), new StringBuilder()));
    }

    static StringBuilder texts(View view, StringBuilder out) {
        // The traversal is depth-first and separates texts with " | ".
        if (view instanceof TextView t) out.append(t.getText()).append(" | ");
        if (view instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) texts(g.getChildAt(i), out);
        return out;
    }

    /** The nth (0-based) view showing text, or the text field with that hint. */
    static View find(View view, String text, int nth) {
        var found = new java.util.ArrayList<View>();
        collect(view, text, found);
        // find returns null when there are fewer than nth + 1 matches, so it also serves as an
        // absence check.
        return found.size() > nth ? found.get(nth) : null;
    }

    static void collect(View view, String text, java.util.List<View> found) {
        // A hint match adds the inner EditText rather than the layout, so type can cast the match
        // to TextView. With else-if, a view is added at most once, but its children are always
        // searched.
        if (view instanceof TextInputLayout layout && text.equals(String.valueOf(layout.getHint()))) found.add(layout.getEditText());
        else if (text.equals(String.valueOf(view.getContentDescription()))) found.add(view);
        else if (view instanceof TextView t && text.equals(t.getText().toString())) found.add(view);
        if (view instanceof ViewGroup g) for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), text, found);
    }

    /** The open dialog's views, or else the screen's. */
    View screen() {
        var d = activity.activeDialog;
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : activity.contentRoot;
    }

    void type(String hint, String text) {
        ((TextView) find(screen(), hint, 0)).setText(text);
    }

    void tap(String text, int nth) {
        // A false performClick fails with the text as the message, and a missing view fails with a
        // NullPointerException. Idling then runs whatever the click posted.
        assertTrue(text, find(screen(), text, nth).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the dialog that shows now, once one shows. */
    String dialogText() throws InterruptedException {
        await(() -> activity.activeDialog != null && activity.activeDialog.isShowing());
        // The dialog's message comes from its builder's message field.
        return String.valueOf(activity.activeDialog.builder.message);
    }

    void signUp() throws InterruptedException {
        submit("erin", PASSWORD, true);
        await(() -> activity.session != null && activity.session.isSignedIn() && find(screen(), "Settings", 0) != null);
    }

    static final String PASSWORD = "correct horse battery";

    /** Fills the signed-out screen and submits it; register picks the "Create account" tab's form. */
    void submit(String handle, String password, boolean register) {
        // On the sign-in form, index 0 of "Sign in" is the tab and index 1 is the submit button.
        // The register form needs no tab tap, since the test starts on it.
        if (!register) tap("Sign in", 0);
        type("Server address", url);
        type("Username", handle);
        type("Password", password);
        // Only the register form has the age and terms box, and it must be ticked to submit.
        if (register) ((CompoundButton) find(activity.contentRoot, "I am 16 or older and agree to the Terms and the Privacy Policy", 0)).setChecked(true);
        tap(register ? "Create account" : "Sign in", 1);
    }

    @Test
    public void signUpOnTheScreen() throws Exception {
        signUp();
        assertEquals("erin", activity.session.account.handle());
        // No "Create account" view remains once the user is signed in.
        assertNull(find(activity.contentRoot, "Create account", 0));
        // The ticked agreement is recorded.
        assertEquals("2026-10-02", new String(activity.session.vault.get("terms-version"), java.nio.charset.StandardCharsets.US_ASCII));
    }

    @Test
    public void signInWithAPassword() throws Exception {
        try (var api = new RelayApi(url, null)) {
            // frank is registered straight at the relay, so the screen signs in to an account that
            // already exists.
            api.call("POST", "/auth/register", new ChatEngine.Login("frank", PASSWORD, null), ChatEngine.Token.class);
        }
        submit("frank", PASSWORD, false);
        await(() -> activity.session != null && activity.session.isSignedIn());
        assertEquals("frank", activity.session.account.handle());
    }

    @Test
    public void googleSignUpOnTheScreen() throws Exception {
        type("Server address", url);
        ((CompoundButton) find(activity.contentRoot, "I am 16 or older and agree to the Terms and the Privacy Policy", 0)).setChecked(true);
        tap("Continue with Google", 0);
        await(() -> activity.session != null && activity.session.isSignedIn() && find(screen(), "Settings", 0) != null);
        assertTrue(activity.session.isGoogleLinked());
        assertNotNull(activity.session.vault.get("terms-version"));
        var id = activity.session.account.userId();
        // Signed out, the same Google account signs in again from the Sign in tab.
        tap("Settings", 0);
        tap("Sign out", 0);
        // The second "Sign out" tap hits the confirmation dialog, which screen() now searches.
        tap("Sign out", 0);
        await(() -> !activity.session.isSignedIn() && find(screen(), "Create account", 0) != null);
        tap("Sign in", 0);
        tap("Continue with Google", 0);
        await(() -> activity.session.isSignedIn() && !activity.busy);
        assertEquals(id, activity.session.account.userId());
    }

    @Test
    public void lockNowAutoLockAndUnlock() throws Exception {
        signUp();
        var id = activity.session.account.userId();
        // The screen turning off locks at once; Unlock opens the vault with the same account.
        activity.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_SCREEN_OFF));
        await(() -> activity.session == null && find(screen(), "Unlock", 0) != null);
        tap("Unlock", 0);
        await(() -> activity.session != null && activity.session.isSignedIn());
        assertEquals(id, activity.session.account.userId());
        // Five idle minutes lock it again.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(MainActivity.IDLE_LOCK_MS));
        assertNull(activity.session);
        assertNotNull(find(screen(), "Unlock", 0));
    }

    @Test
    public void signOut() throws Exception {
        signUp();
        var token = activity.session.account.accessToken();
        tap("Settings", 0);
        tap("Sign out", 0);
        tap("Sign out", 0);
        // After sign-out the session object stays, no longer signed in, and it still knows the
        // handle.
        await(() -> activity.session != null && !activity.session.isSignedIn() && find(screen(), "Create account", 0) != null);
        assertEquals("erin", activity.session.account.handle());
        // The relay no longer takes the old token.
        try (var api = new RelayApi(url, token)) {
            api.call("GET", "/account/type", null, Object.class);
            throw new AssertionError("token still valid");
        } catch (Exception e) {
            assertEquals(401, ((HttpException) e).statusCode);
        }
    }

    @Test
    public void deleteAccount() throws Exception {
        signUp();
        tap("Settings", 0);
        tap("Delete account", 0);
        type("Type DELETE", "DELETE");
        type("Password", PASSWORD);
        // The dialog's positive button is clicked directly, not found by text.
        assertTrue(activity.activeDialog.positiveButton().performClick());
        // Deletion leaves a session object with no account, and the signed-out form shows again.
        await(() -> find(screen(), "Create account", 0) != null && activity.session != null && activity.session.account == null);
        try (var api = new RelayApi(url, null)) {
            api.call("POST", "/auth/login", new ChatEngine.Login("erin", PASSWORD, null), ChatEngine.Token.class);
            // As in signOut, the AssertionError passes through the catch, so a successful login
            // fails the test.
            throw new AssertionError("account still there");
        } catch (Exception e) {
            assertEquals(401, ((HttpException) e).statusCode);
        }
        // A Google account is deleted after a fresh Google sign-in; the start screen comes back, not greyed.
        ((CompoundButton) find(activity.contentRoot, "I am 16 or older and agree to the Terms and the Privacy Policy", 0)).setChecked(true);
        tap("Continue with Google", 0);
        await(() -> activity.session.isSignedIn() && find(screen(), "Settings", 0) != null);
        tap("Settings", 0);
        tap("Delete account", 0);
        type("Type DELETE", "DELETE");
        assertTrue(activity.activeDialog.positiveButton().performClick());
        await(() -> find(screen(), "Create account", 0) != null && activity.session != null && activity.session.account == null);
        // An alpha of 1 means the start screen is fully opaque, not greyed.
        assertEquals(1f, activity.rootLayout.getAlpha(), 0f);
    }

    /** Usernames are [a-z0-9_-]{3,32}; passwords 12-64 characters and at most 72 UTF-8 bytes. Nothing reaches the relay. */
    @Test
    public void usernameAndPasswordRules() throws Exception {
        // Each row holds a handle, a password and the label of the field that must show an error.
        // "ab" has 2 characters and "a" x 33 has 33; "bad name!" has a space and "!". "short pass"
        // has 10 characters and "p" x 65 has 65. "€" x 30 is only 30 characters but 90 UTF-8
        // bytes.
        String[][] refused = {{"ab", PASSWORD, "Username"}, {"a".repeat(33), PASSWORD, "Username"}, {"bad name!", PASSWORD, "Username"},
                {"erin", "short pass", "Password"}, {"erin", "p".repeat(65), "Password"}, {"erin", "€".repeat(30), "Password"}};
        for (var r : refused) {
            submit(r[0], r[1], true);
            View layout = find(activity.contentRoot, r[2], 0);
            while (!(layout instanceof TextInputLayout)) layout = (View) layout.getParent();
            assertNotNull(r[0] + " / " + r[1], ((TextInputLayout) layout).getError());
            // The session may be null or signed out; either way nothing may be signed in.
            assertTrue(activity.session == null || !activity.session.isSignedIn());
        }
        // The edges pass: 3 and 32 character names, 64 characters, 24 three-byte characters (72 bytes).
        assertEquals("abc", ChatSession.normalizeUsername("abc"));
        // "a_-" plus 29 nines is 32 allowed characters, and "€" x 24 is 24 characters and 72
        // bytes, so both limits are hit at once.
        submit("a_-" + "9".repeat(29), "€".repeat(24), true);
        await(() -> activity.session != null && activity.session.isSignedIn());
        // Settings > Link Google: a password account is refused and the box stays clear.
        await(() -> !activity.busy && find(screen(), "Settings", 0) != null);
        tap("Settings", 0);
        tap("Link Google", 0);
        assertEquals("This account uses a password. Google account linking is not enabled.", dialogText());
        // The refused link leaves the "Link Google" switch unticked.
        assertFalse(((CompoundButton) find(activity.contentRoot, "Link Google", 0)).isChecked());
    }

    /** 401 on sign-in shows the relay's reason; 401 on a running session ends it with a message. */
    @Test
    public void relayStatusCodes() throws Exception {
        tap("Sign in", 0);
        submit("nobody", PASSWORD, false);
        // The relay's reason for the 401 appears as the dialog's message.
        assertEquals("Wrong username or password", dialogText());
        tap("OK", 0);
        // The test switches back to the register tab, because signUp's submit expects that form.
        tap("Create account", 0);
        signUp();
        // The token is revoked elsewhere: the next sync gets 401 and the app says the session ended.
        try (var api = new RelayApi(url, activity.session.account.accessToken())) {
            // A separate RelayApi with the session's own token logs out, which revokes the token
            // outside the app.
            api.call("POST", "/auth/logout", null, Object.class);
        }
        await(() -> activity.activeDialog != null && activity.activeDialog.isShowing());
        assertTrue(dialogText(), dialogText().startsWith("Your session ended."));
        await(() -> find(activity.contentRoot, "Create account", 0) != null);
    }

    @Test
    public void termsPrivacyAndWebDeletionPages() {
        // Each pair holds a link's text and the path segment expected in the ACTION_VIEW data; a
        // tap should start a view intent for a page ending in that segment.
        for (var link : new String[][] {{"Terms", "terms"}, {"Privacy", "privacy"}, {"Delete an account on the web", "delete-account"}}) {
            tap(link[0], 0);
            var opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(android.content.Intent.ACTION_VIEW, opened.getAction());
            assertEquals("https://downloads.example/" + link[1] + "/", opened.getDataString());
        }
    }
}
