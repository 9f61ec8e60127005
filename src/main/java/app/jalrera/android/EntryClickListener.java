/*
 * Click listener for a chat entry row. Every kind value, whether 0, 1 or any other, makes the same
 * call to host.openEntry(entry), so the kind does not change what a click does.
 */
package app.jalrera.android;

import android.view.View;

public final class EntryClickListener implements View.OnClickListener {
  public final int kind;
  public final MainActivity activity;
  public final ChatEngine.Entry entry;

  public EntryClickListener(int kind, ChatEngine.Entry entry, MainActivity activity) {
    this.kind = kind;
    this.activity = activity;
    this.entry = entry;
  }

  @Override
  public void onClick(View v) {
    int kind = this.kind;
    ChatEngine.Entry entry = this.entry;
    MainActivity host = activity;
    switch (kind) {
      case 0: {
        host.openEntry(entry);
        break;
      }
      case 1: {
        host.openEntry(entry);
        break;
      }
      default: {
        host.openEntry(entry);
        break;
      }
    }
  }
}
