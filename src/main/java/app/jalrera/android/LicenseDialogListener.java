/*
 * Dialog click listener with two jobs. It either stores a chosen message expiry and closes the
 * dialog, or loads the bundled license text and shows it in a scrollable dialog.
 */
package app.jalrera.android;

import android.content.DialogInterface;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public final class LicenseDialogListener implements DialogInterface.OnClickListener {
    public final int mode;
    public final MainActivity activity;

    public LicenseDialogListener( MainActivity activity, int mode) { this.activity = activity; this.mode = mode; }

    /**
     * Mode 0 is the expiry choice list, so which indexes EXPIRY_VALUES and must be in range.
     * Every other mode shows the license text.
     */
    @Override public void onClick(DialogInterface dialog, int which) {
        MainActivity host = activity;
        switch (mode) {
            case 0: host.selectedExpiry = MainActivity.EXPIRY_VALUES[which];
                 host.onExpiryChanged();
                 dialog.dismiss(); return; default: break;
        }
        // Any exception from opening or reading the asset, or from building the dialog, is caught
        // and reported with a toast.
        try (InputStream in = host.getAssets().open("legal/LICENSE.txt")) {
            // The asset goes through a bounded read with a 100,000 byte limit and is then decoded
            // as UTF-8.
            byte[] bytes = AndroidVault.boundedRead(in, 100_000);
            String text = new String(bytes, StandardCharsets.UTF_8);

            ScrollView scroll = new ScrollView(host);
            TextView body = host.createTextView(13, host.textColor, text);
            body.setPadding(host.dp(18), host.dp(8), host.dp(18), host.dp(8));
            scroll.addView(body);
            DialogBuilder builder = new DialogBuilder(host);

            builder.title = "GNU AGPL v3";

            builder.customView = scroll;
            builder.setNegativeButton("Close", null);
            host.showDialog(new AlertDialogWrapper(builder));
        } catch (Exception error) { host.showToast("License text is unavailable in this build."); }
    }
}
