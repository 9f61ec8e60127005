package app.jalrera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The record-base stand-ins hash and name records as the given records expect; outside views work. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OutsideNamesTest {
    static final class Sample extends a0.a_2 {
        @Override public String toString() {
            var builder = new StringBuilder();
            w(Sample.class, builder, "[");
            return builder.append("]").toString();
        }
    }

    @Test
    public void recordHelpers() {
        // (h + hash(v)) * m at every step, the kotlin.* helper included (it takes JDK types only).
        assertEquals((7 + Long.hashCode(5L)) * 31, kotlin.collections.c_2.a(7, 31, 5L));
        assertEquals((7 + Boolean.hashCode(true)) * 31, kotlin.collections.c_2.b(7, 31, true));
        assertEquals((7 + "x".hashCode()) * 31, support.TextBuilder.mixHashLast(7, 31, "x"));
        assertEquals(records.RecordBase.mixStringHash(7, 31, null), a0.a_2.f(7, 31, null));
        assertEquals("Sample[]", new Sample().toString());
        shared.TextBuilder base = new Sample();
        assertTrue(base instanceof common.TextBuilder);
        assertEquals("dark", util.TextBuilder.themeKey(2));
    }

    @Test
    public void exactWidthViewIsSquare() {
        var view = new ExactWidthView(RuntimeEnvironment.getApplication());
        view.measure(View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.AT_MOST));
        assertEquals(120, view.getMeasuredHeight());
    }
}
