package app.jalrera.android;

import static org.junit.Assert.assertNotNull;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import org.robolectric.RuntimeEnvironment;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The host's part of starting the app under Robolectric: the Application that the manifest names is
 * created, and what it shows is drawn to target/start.png.
 * Run: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
// The plain Application stands in until JalreraApplication (with ExpiryWorker) is in the build.
@Config(application = Application.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        // The device keystore is a stand-in: the vault's keys live in memory for the run.
        keystore.AndroidKeyStore.install();
        Application app = RuntimeEnvironment.getApplication();
        assertNotNull(app);
        var label = new TextView(app);
        label.setText(app.getPackageName() + " started: " + app.getClass().getName());
        label.setTextColor(Color.BLACK);
        var root = new FrameLayout(app);
        root.setBackgroundColor(Color.WHITE);
        root.addView(label);
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 320);
        screenshot(root);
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
