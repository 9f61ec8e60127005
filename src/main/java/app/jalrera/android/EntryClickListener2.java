package app.jalrera.android;

import android.content.DialogInterface;

/**
 * token is the dialogToken value from when the dialog was built. The click opens the entry with a
 * null second argument and 0 only while unlocked with a session.
 */
public final class EntryClickListener2 implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final int token;
    public final ChatEngine.Entry entry;

    public EntryClickListener2(int i, ChatEngine.Entry entry, MainActivity mainActivity) {
        this.activity = mainActivity;
        this.token = i;
        this.entry = entry;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        MainActivity mainActivity = this.activity;
        int token = this.token;
        ChatEngine.Entry entry = this.entry;
        ChatSession chatSession = mainActivity.session;
        // Ignore clicks from a dialog that has since been replaced
        if (mainActivity.unlocked && chatSession != null && token == mainActivity.dialogToken) {
            mainActivity.openEntry(entry, null, 0);
        }
    }
}
