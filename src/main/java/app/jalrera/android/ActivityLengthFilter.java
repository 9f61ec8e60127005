/*
 * Wraps a length-capping filter and calls the activity's onInputLimitReached whenever that filter
 * changes an edit. The delegate's result is passed back untouched, so the cap behaves the same as
 * if it were installed directly.
 */
package app.jalrera.android;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Delegating filter that pokes the activity only when the cap actually
 * trims something.
 */
public final class ActivityLengthFilter implements InputFilter {

    public final MainActivity activity;

    public final LengthFilter delegate;

    public ActivityLengthFilter(MainActivity activity, LengthFilter delegate) {
        this.activity = activity;
        this.delegate = delegate;
    }

    @Override public CharSequence filter(CharSequence src, int start, int end,
            Spanned dst, int dstart, int dend) {
        CharSequence out = delegate.filter(src, start, end, dst, dstart, dend);
        // Under the InputFilter contract, null means the edit is kept as typed. Any other result
        // is a replacement, which here means the cap cut the input, possibly down to an empty
        // string.
        if (out != null) {
            activity.onInputLimitReached();
        }
        return out;
    }
}
