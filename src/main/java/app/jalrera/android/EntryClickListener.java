package app.jalrera.android;

import android.view.View;

import app.jalrera.crypto.ChatEnvelope;

/**
 * All three branches call openEntry on the same entry, so kind does not change what a click does.
 */
public final class EntryClickListener implements View.OnClickListener {
  public final int kind;
  public final MainActivity activity;
  public final ChatEngine.Entry entry;

  /**
   * kind comes first here, unlike the other kind-dispatched classes.
   */
  public EntryClickListener(int kind, ChatEngine.Entry entry, MainActivity activity) {
    this.kind = kind;
    this.activity = activity;
    this.entry = entry;
  }

  @Override
  public void onClick(View v) {
    int kind = this.kind;
    ChatEngine.Entry entry = this.entry;
    MainActivity self = activity;
    switch (kind) {
      case 0: {
        ChatEnvelope.Expiry[] values = MainActivity.EXPIRY_VALUES;
        self.openEntry(entry);
        break;
      }
      case 1: {
        ChatEnvelope.Expiry[] values = MainActivity.EXPIRY_VALUES;
        self.openEntry(entry);
        break;
      }
      default: {
        ChatEnvelope.Expiry[] values = MainActivity.EXPIRY_VALUES;
        self.openEntry(entry);
        break;
      }
    }
  }
}
