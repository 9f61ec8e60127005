/*
 * Walks a profile photo from Settings through the system picker to a contact, with both accounts
 * running in this process. The test first records each account as the other's peer. It then taps
 * through to the picker, answers the picker request with a JPEG it encodes itself, and waits for
 * three results in turn: the stored own photo, a drawn own avatar, and a cached copy on the
 * contact's side.
 */
package app.jalrera.android;

import static app.jalrera.android.GroupAndSettingsFlowTest.synced;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** A profile photo chosen from Settings through the system picker reaches a contact. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // the picked photo is cropped and encoded for real
public class ProfilePhotoFlowTest {
    @Test
    public void chosenPhotoReachesAContact() throws Exception {
        var host = new TestHost();
        host.signUp("alice");
        var alice = host.activity.session;
        var bob = ChatSessionExchangeTest.signUp(host.url, "bob");
        // Each side records the other through a PeerOperation in its own vault transaction, so the
        // contact relation exists in both directions before any photo moves.
        alice.vault.transaction(new PeerOperation(alice, alice.resolve("bob"), 0));
        bob.vault.transaction(new PeerOperation(bob, bob.resolve("alice"), 0));
        host.tap("Settings");
        host.tap("A"); // the header's avatar opens "Profile photo"
        host.tap("Choose photo");
        // The "Choose photo" tap started an activity for result; its intent is kept so the answer
        // at the receiveResult call goes back to that same request.
        var picker = shadowOf(host.activity).getNextStartedActivityForResult();
        // The picker's photo is a non-square 400 x 300 solid red image, JPEG-encoded at quality
        // 90.
        var bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        var jpeg = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        var uri = Uri.parse("content://media/picker/1");
        // The bytes are registered at the picker URI, so the app's ContentResolver gets them when
        // it opens the URI returned as the result data.
        shadowOf(host.activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(jpeg.toByteArray()));
        shadowOf(host.activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        host.await("the stored photo", () -> alice.profilePhotos.read(ProfilePhotos.Own.class, "profile-photo") != null);
        host.await("the own avatar", () -> host.activity.avatars.stream().anyMatch(v -> v.bitmap != null));
        // bob asks for alice's photo; alice's phone grants the contact and sends it.
        host.await("bob's copy", () -> synced(bob) && synced(alice) && synced(bob) && bob.profilePhotos.cachedPhoto(alice.account.userId()) != null);
        // bob's session was made outside the host, so the test closes it itself.
        bob.close();
    }
}
