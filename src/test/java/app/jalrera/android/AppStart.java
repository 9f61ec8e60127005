package app.jalrera.android;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of starting the app under Robolectric: the relay and keystore stand-ins run, the
 * manifest's Application is created and its launcher activity started, and the screen is drawn to
 * target/start.png. Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        // The device keystore is a stand-in: the vault's keys live in memory for the run.
        keystore.AndroidKeyStore.install();
        // Robolectric's own credential service would answer before the Google sign-in stand-in.
        org.robolectric.shadows.ShadowServiceManager.setServiceAvailability("credential", false);
        String server = relay.RelayServer.start();
        System.setProperty("jalrera.ota", server + "/ota/");
        System.out.println("Relay stand-in at " + server + ": type it as server at sign-in");
        Application app = RuntimeEnvironment.getApplication();
        var launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launch);
        @SuppressWarnings("unchecked")
        var type = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        var activity = Robolectric.buildActivity(type, launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        screenshot(activity.getWindow().getDecorView());
    }

    static void screenshot(View view) throws Exception {
        var bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        var file = new File("target/start.png");
        try (var out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + file.getAbsolutePath());
    }
}
