package app.jalrera.android;

import android.text.NoCopySpan;

/** Marks a face the user restored after its conversion, so it is not converted again. */
public final class EmoticonSpan implements NoCopySpan {
}
