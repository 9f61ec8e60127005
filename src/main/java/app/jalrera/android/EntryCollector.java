/*
 * Consumer that appends ChatEngine.Entry elements to a list shared with the caller. Kind 0 adds
 * every entry. Any other kind adds only entries that are incoming, not in state READ, and not
 * view-once.
 */
package app.jalrera.android;

import app.jalrera.crypto.ChatEnvelope;

import java.util.ArrayList;
import java.util.function.Consumer;

public final class EntryCollector implements Consumer {
  public final int kind;
  public final ArrayList entries;

  public EntryCollector(ArrayList entries, int kind) {
    this.kind = kind;
    this.entries = entries;
  }

  @Override
  public void accept(Object element) {
    switch (kind) {
      case 0: {
        entries.add((ChatEngine.Entry) element);
      }
        return;
      default: {
        ChatEngine.Entry e = (ChatEngine.Entry) element;
        // Only incoming entries that are still unread and not view-once.
        if (!e.outgoing() && !e.state().equals("READ")
            && e.expiry() != ChatEnvelope.Expiry.VIEW_ONCE) {
          entries.add(e);
        }
      }
        return;
    }
  }
}
