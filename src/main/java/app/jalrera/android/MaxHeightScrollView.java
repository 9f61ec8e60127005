/*
 * ScrollView that limits its own height to the screen height minus 40dp and minus the top
 * status-bar or cutout inset, with a floor of 120dp.
 */
package app.jalrera.android;

import android.content.Context;
import android.widget.ScrollView;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

public final class MaxHeightScrollView extends ScrollView {
    public final AlertDialogWrapper host;

    public MaxHeightScrollView(AlertDialogWrapper host, Context context) { super(context); this.host = host; }

    @Override public final void onMeasure(int wSpec, int hSpec) {
        int screen = getResources().getDisplayMetrics().heightPixels;
        int cap = screen - host.theme.dp(40);
        WindowInsetsCompat insets = ViewCompat.getRootWindowInsets(this);
        // Leave room for the insets along the top edge.
        if (insets != null) cap -= insets.getInsets(WindowInsetsCompat.Type.statusBars() | WindowInsetsCompat.Type.displayCutout()).top;
        // An EXACTLY or AT_MOST parent size can lower the cap further; with UNSPECIFIED only the
        // screen cap applies. Example: a 2000px screen at density 2 gives a cap of 1920, minus a
        // 60px inset is 1860, and a parent size of 1500 gives 1500.
        int limit = MeasureSpec.getMode(hSpec) != MeasureSpec.UNSPECIFIED
                ? Math.min(cap, MeasureSpec.getSize(hSpec)) : cap;
        int heightSpec = MeasureSpec.makeMeasureSpec(
                Math.max(host.theme.dp(120), limit), MeasureSpec.AT_MOST);
        super.onMeasure(wSpec, heightSpec);
    }
}
