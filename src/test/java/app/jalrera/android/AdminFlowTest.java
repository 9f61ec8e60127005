/*
 * Drives the administrator features through the app against a relay whose static fields the tests
 * set. Sign-up pins the administrator and accepts the first certificate. checkCertificate then
 * reruns a single check at a chosen served sequence, so a test can offer older and newer
 * certificates in turn and see which one the session and the envelope store keep. The report test
 * files a report as one account and reviews it as the administrator, through both the relay API
 * and the settings screens.
 */
package app.jalrera.android;

import android.app.Application;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The admin identity certificate and the safety-report review, against the relay stand-in. */
// A plain Application: JalreraApplication would bind WorkManager's singleton to this test's context.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdminFlowTest {
    /** One certificate check as finishUnlock starts it, as if its 6-hour spacing had passed. */
    static void checkCertificate(TestHost host, long served) throws Exception {
        // Each call sets the sequence the relay serves, so one test can offer an older certificate
        // and then a newer one.
        relay.RelayServer.adminSequence = served;
        host.activity.getEnvelopeStore().prefs.edit().remove("last-attempt").commit();
        new MainActivityTask(host.activity, new ConfigSupplier(3), host.activity.session, 2).run();
        TestHost.idle();
    }

    @Test
    public void certificateWithAHigherSequenceIsAcceptedAndAReplayRefused() throws Exception {
        var host = new TestHost();
        var admin = ChatSessionExchangeTest.signUp(host.url, "admin");
        // Sequence 5 is what the sign-up's first check receives and accepts.
        relay.RelayServer.adminSequence = 5;
        // Right after sign-up the admin directory pins the administrator, then the certificate is checked.
        host.signUp("hank");
        host.await("the accepted certificate", () -> host.activity.session != null
                && host.activity.session.identities.certificate != null);
        var session = host.activity.session;
        try {
            assertEquals(admin.account.userId(), session.identities.pin.userId());
            // The directory introduced the administrator as a contact.
            assertEquals("admin", session.findPeer(admin.account.userId()).handle());
            host.activity.refreshChats();
            host.await("the administrator in the chat list", () -> host.shows("@admin"));
            assertEquals(5, session.identities.certificate.sequence());
            // Served 4 is below the stored 5, so it is refused and the stored certificate keeps
            // sequence 5.
            checkCertificate(host, 4);
            assertEquals(5, host.activity.getEnvelopeStore().loadCertificate(host.activity.getAdminDevices(), admin.account.userId()).sequence());
            // Served 6 is higher, so it replaces both the session's certificate and the stored
            // sequence value.
            checkCertificate(host, 6);
            assertEquals(6, session.identities.certificate.sequence());
            assertEquals(6, host.activity.getEnvelopeStore().prefs.getLong("sequence", 0));
        } finally {
            // The served sequence is a static shared by every test in the run, so it is set back
            // to 4 even when an assertion fails.
            relay.RelayServer.adminSequence = 4;
            admin.close();
        }
    }

    @Test
    public void adminReviewsASafetyReport() throws Exception {
        var host = new TestHost();
        var reporter = ChatSessionExchangeTest.signUp(host.url, "ivan");
        host.signUp("admin");
        var session = host.activity.session;
        // The reporter files a SPAM report against the administrator's own account, which the
        // review below then finds.
        reporter.api.call("POST", "/safety/reports", Map.of("targetId", session.account.userId(), "reason", "SPAM"), Map.class);
        // Only the administrator may read the queue: the relay's 403 becomes the app's message.
        assertEquals("Only the current administrator can review safety reports", assertThrows(SecurityException.class,
                () -> new AccountFetchTask(new AtomicReference<>(), reporter, 0).run()).getMessage());
        host.tap("Settings");
        host.tap("Safety reports");
        // The list entry shows the reason and the first 8 characters of the target's user id.
        host.await("the report list", () -> host.shows("SPAM - " + session.account.userId().toString().substring(0, 8)));
        ((AlertDialogWrapper) ShadowDialog.getLatestDialog()).listView.performItemClick(null, 0, 0);
        host.tap("Mark reviewed");
        host.await("the empty queue", () -> {
            try {
                // A reviewed report leaves the queue, so the relay's list is empty once the mark
                // has gone through; a request failure is wrapped in AssertionError.
                return session.api.call("GET", "/safety/reports", null, Object[].class).length == 0;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        reporter.close();
    }
}
