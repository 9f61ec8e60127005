/*
 * Tests remote photo browsing from both ends. In the first test, a Gallery ContentProvider
 * registered under MediaStore's authority serves three PNGs for the owner. The requester opens a
 * PhotoRequest and starts its PhotoSharingService. The owner fetches the pending session from the
 * relay, answers it, and runs ShareSession on its own thread, while RemotePhotosActivity lists the
 * ids, opens one, and is pinched and panned with synthetic touches. The second test drives the
 * owner's MainActivity through TestHost: it declines a request, sends a picked image in chat, and
 * then allows the next request. Static helpers build multi-finger touch events, solid PNGs, and a
 * bounded poll that advances the main looper.
 */
package app.jalrera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.InputDevice;
import android.view.MotionEvent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.TreeMap;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Alice asks to browse Bob's photos, Bob allows it, and Alice's RemotePhotosActivity lists Bob's
 * photo ids and opens one, end to end encrypted through the relay stand-in. Both phones run in
 * this one process, so Bob's side runs its ShareSession directly.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class)
public class RemotePhotosTest {
    /** Bob's gallery: the MediaStore images this test inserts. */
    public static final class Gallery extends ContentProvider {
        /**
         * The map is static so the provider instance Robolectric creates and the test share it. A
         * TreeMap keeps ids ordered, so descendingKeySet yields the largest id first.
         */
        static final TreeMap<Long, byte[]> images = new TreeMap<>();

        @Override public boolean onCreate() {
            return true;
        }

        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            var rows = new MatrixCursor(new String[] {MediaStore.Images.Media._ID});
            // Only whether a selection is present matters; its text is ignored and args[0] is read
            // as an exclusive upper bound. With no selection all ids are returned; with args {"3"}
            // the result is 2 then 1.
            long below = selection == null ? Long.MAX_VALUE : Long.parseLong(args[0]);
            // The newest, largest id comes first, which gives the [3, 2, 1] order the first test
            // asserts.
            for (long id : images.descendingKeySet()) if (id < below) rows.addRow(new Object[] {id});
            return rows;
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                // The bytes are copied to a temporary file because ParcelFileDescriptor.open takes
                // a File. The id is parsed from the end of the content URI.
                File file = File.createTempFile("photo", ".png");
                Files.write(file.toPath(), images.get(ContentUris.parseId(uri)));
                return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (IOException e) {
                // This override declares no checked exception, so the IOException is rethrown
                // unchecked.
                throw new IllegalStateException(e);
            }
        }

        @Override public String getType(Uri uri) {
            return "image/png";
        }

        @Override public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void requesterSeesAndOpensTheOwnersPhotos() throws Exception {
        // A keystore and a relay are set up first, since both signUp calls need them.
        keystore.AndroidKeyStore.install();
        String url = relay.RelayServer.start();
        var alice = ChatSessionExchangeTest.signUp(url, "alice");
        var bob = ChatSessionExchangeTest.signUp(url, "bob");
        var bobAtAlice = alice.resolve("bob");
        alice.vault.transaction(new PeerOperation(alice, bobAtAlice, 0));
        var aliceAtBob = bob.resolve("alice");
        bob.vault.transaction(new PeerOperation(bob, aliceAtBob, 0));
        // Registering Gallery under MediaStore.AUTHORITY sends the app's MediaStore image queries
        // and file opens to this provider.
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        // Ids 1, 2 and 3 become square PNGs of 40, 80 and 120 px; id 2 is the 80 px one checked
        // after it opens.
        for (long id = 1; id <= 3; id++) Gallery.images.put(id, png((int) id * 40));

        // Alice asks (UiCallbackTask k0) and her service starts (MainUiTask k3).
        var asked = new PhotoRequest(alice, bobAtAlice, null);
        PhotoSharingService.start(Robolectric.buildActivity(MainActivity.class).get(), asked);
        // startCommand(0, 1) drives the service's onStartCommand with no flags and start id 1, as
        // if the system had started it.
        var alicesService = Robolectric.buildService(PhotoSharingService.class).create().startCommand(0, 1);
        // Bob's poll finds the request (MainActionRunnable k7) and he allows it.
        var incoming = bob.api.call("GET", "/remote-photos", null, RemotePhotoSession.Session[].class)[0];
        // On the owner's side the PhotoRequest is built with the incoming relay session, while the
        // requester's side passed null.
        var allowed = new PhotoRequest(bob, aliceAtBob, incoming);
        var bobsPhone = Robolectric.buildService(PhotoSharingService.class).create().get();
        // ShareSession runs on its own thread, so this thread can drive the requester's screen
        // while the owner keeps serving.
        new Thread(new ShareSession(bobsPhone, allowed)).start();

        // The "session" extra is the requester's session id as a string; it tells the screen which
        // session to browse.
        var screen = Robolectric.buildActivity(RemotePhotosActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), RemotePhotosActivity.class)
                        .putExtra("session", asked.sessionId.toString())).setup().get();
        await(() -> ((List<?>) screen.adapter.data).size() == 3);
        assertEquals(List.of(3L, 2L, 1L), screen.adapter.data);
        // Position 1 with id 2L is the second row of [3, 2, 1], so the 80 px photo should open.
        screen.photoList.performItemClick(null, 1, 2L);
        await(() -> screen.photoState.photo != null);
        assertEquals(80, screen.photoState.photo.getWidth());
        // A pinch zooms in; after its first finger lifts, the finger that stays pans from where it is.
        var view = screen.photoView;
        // Finger 0 goes down at x 40. Finger 1 joins at x 240, a span of 200 px, which grows to
        // 240 and then to 300, so the pinch scales up.
        view.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 0, 40));
        // The pointer index of the finger that went down, here 1, is packed into the action's
        // upper bits by the shift.
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 0, 40, 240));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 20, 260));
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 0, 300));
        assertTrue(view.scale > 1f);
        // ACTION_POINTER_UP with no index bits refers to pointer index 0, so finger 0 lifts and
        // finger 1 stays at x 300.
        view.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 0, 0, 300));
        float[] before = new float[9], after = new float[9];
        view.imageMatrix.getValues(before);
        // Only finger id 1 remains, and it moves from 300 to 310. The pan must follow that 10 px
        // step from the finger's own last position, which the translation check asserts.
        view.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 1, 310));
        view.imageMatrix.getValues(after);
        assertEquals(10f, after[Matrix.MTRANS_X] - before[Matrix.MTRANS_X], 0.01f);
        PhotoSharingService.stopSharing(alice.account.userId(), null);
        // Android destroys the stopped service, which clears the process's active session for the next test.
        alicesService.destroy();
    }

    /**
     * A photo request on the owner's phone: its 5 s poll finds the request and "Photo request" asks. Decline ends it at the
     * relay (the requester's wait ends) and a photo picked later is sent; the next request's Allow starts sharing.
     */
    @Test
    public void ownerDeclinesThenAllowsFromItsDialog() throws Exception {
        // Here the owner, bob, is the host's signed-in user with a real MainActivity, and alice's
        // session runs without a screen.
        var host = new TestHost();
        host.signUp("bob");
        var bob = host.activity.session;
        var alice = ChatSessionExchangeTest.signUp(host.url, "alice");
        var bobAtAlice = alice.resolve("bob");
        alice.vault.transaction(new PeerOperation(alice, bobAtAlice, 0));
        bob.vault.transaction(new PeerOperation(bob, bob.resolve("alice"), 0));
        // Both the newer and the older read-images permission names are granted, so the owner's
        // side can read the gallery under either.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_MEDIA_IMAGES", "android.permission.READ_EXTERNAL_STORAGE");
        // Alice's phone opens the request at the relay; her service is not started, as both phones share this process's PhotoSharingService.
        new PhotoRequest(alice, bobAtAlice, null);
        awaitRequest(host);
        host.tap("Decline");
        // The relay's list of open remote-photo sessions becomes empty once the decline has ended
        // the request.
        host.await("the declined request to end", () -> alice.api.call("GET", "/remote-photos", null, RemotePhotoSession.Session[].class).length == 0);
        host.activity.openChat(bob.findPeer(alice.account.userId()));
        // A 40 px PNG in the cache directory becomes the picker's result, returned below as a file
        // URI.
        var picked = new File(host.activity.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), png(40));
        host.tap("Send an image");
        host.tap("Choose images");
        var app = shadowOf(host.activity.getApplication());
        shadowOf(host.activity).receiveResult(shadowOf(host.activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picked)));
        host.await("the preview", () -> host.shows("Send photo"));
        host.tap("Send");
        // Each poll syncs alice. The wait ends when her conversation with bob holds exactly one
        // entry, the sent photo.
        host.await("the picked photo at alice", () -> {
            try { alice.sync(() -> false); } catch (IOException e) { throw new AssertionError(e); }
            return alice.loadEntries(bob.account.userId()).size() == 1;
        });
        // No service start has been requested so far, which shows that neither the decline nor the
        // image send began sharing.
        assertNull(app.peekNextStartedService());
        var asked = new PhotoRequest(alice, bobAtAlice, null);
        awaitRequest(host);
        host.tap("Allow");
        // Allow asks the platform to start the service. The test then builds the service from that
        // very intent and drives its start.
        host.await("bob's sharing service", () -> app.peekNextStartedService() != null);
        var bobsService = Robolectric.buildService(PhotoSharingService.class, app.getNextStartedService()).create().startCommand(0, 1);
        assertTrue(PhotoSharingService.isActive());
        // The relay now reports alice's session as accepted.
        assertTrue(alice.api.call("GET", "/remote-photos", null, RemotePhotoSession.Session[].class)[0].accepted());
        PhotoSharingService.stopSharing(bob.account.userId(), null);
        bobsService.destroy();
        asked.close();
        alice.close();
    }

    static void awaitRequest(TestHost host) throws InterruptedException {
        host.await("the photo request", () -> {
            // Each check advances the main looper by 1 s, so the owner's 5 s poll timer fires
            // after a few checks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return host.shows("Photo request");
        });
    }

    /** A touch event of fingers firstId, firstId + 1, ... at the given x, all at y 200. */
    static MotionEvent touch(int action, int firstId, float... xs) {
        // Array index i is the pointer index and firstId + i the pointer id, so a shift of firstId
        // lets one call describe only a later finger.
        var properties = new MotionEvent.PointerProperties[xs.length];
        var coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = firstId + i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
        }
        // Down and event times are 0, with no meta or button state, precision 1, device 0 and no
        // edge flags, from a touchscreen. Every pointer sits at y 200, so only the x spans matter.
        return MotionEvent.obtain(0, 0, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    static byte[] png(int size) {
        var bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        // The image is an opaque solid colour, and PNG keeps it lossless, so a decoded size check
        // depends only on the size parameter.
        bitmap.eraseColor(0xff3366cc);
        var out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // The poll runs at most 400 rounds, each a real 50 ms sleep plus 250 ms of main-looper
        // time: about 20 s of wall time and 100 s of looper time. The sleep lets background
        // threads run, and idling runs work they posted to the main thread.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        }
        // If the condition never held, this final check fails the test.
        assertTrue(done.getAsBoolean());
    }
}
