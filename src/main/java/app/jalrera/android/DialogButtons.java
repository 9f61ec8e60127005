package app.jalrera.android;

import android.content.DialogInterface;

/** Button specs of the app's dialogs (DialogBuilder.buttons values). */
public final class DialogButtons {
    private DialogButtons() {}

    /** A button: its label, its click listener (may be null) and a style flag (0 = plain). */
    public record Action(String label, DialogInterface.OnClickListener listener, int style) {}
}
