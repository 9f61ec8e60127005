/*
 * Opens a captured chat entry when its dialog button is pressed, whichever button it is. The
 * session and the dialog token are read from the activity at click time. openEntry is called only
 * when the activity is unlocked, has a session and the token is unchanged.
 */
package app.jalrera.android;

import android.content.DialogInterface;

public final class ViewOnceOpenListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int token;
    public final ChatEngine.Entry entry;

    public ViewOnceOpenListener(int token, ChatEngine.Entry entry, MainActivity activity) {
        this.activity = activity;
        this.token = token;
        this.entry = entry;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialog, int which) {
        MainActivity host = this.activity;
        int token = this.token;
        ChatEngine.Entry entry = this.entry;
        ChatSession session = host.session;
        // Ignore clicks from a dialog that has since been replaced
        if (host.unlocked && session != null && token == host.dialogToken) {
            host.openEntry(entry, null, 0);
        }
    }
}
