// Stands in for androidx.core ResourcesCompat.FontCallback (h = onFontRetrieved) under its R8 name (glue only).
package b0;

import android.graphics.Typeface;

public interface b_2 {
    void h(Typeface typeface);
}
