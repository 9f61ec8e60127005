/*
 * Predicate whose kind decides how target judges each element. Kind 0 keeps introductions from
 * users who are neither contacts nor blocked, kind 1 keeps peers the activity lists, kind 2 keeps
 * conversation ids the session has, and kind 3 keeps UUIDs found in a set. Other kinds keep
 * strings that start with the target prefix. Casts are unchecked, so an element of the wrong type
 * throws ClassCastException.
 */
package app.jalrera.android;

import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

public final class EntryFilter implements Predicate {
  public final int kind;
  public final Object target;

  public EntryFilter(Object target, int kind) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public boolean test(Object element) {
    switch (kind) {
      case 0: {
        AdminSync sync = (AdminSync) target;
        AdminOnboarding.Introduction introduction = (AdminOnboarding.Introduction) element;
        // Dropping both known and blocked users leaves only introductions from strangers.
        return !(sync.hasContact(introduction.userId())
            || sync.isBlocked(introduction.userId()));
      }
      case 1: {
        PeerListFilter filter = (PeerListFilter) target;
        ChatEngine.Peer peer = (ChatEngine.Peer) element;
        return filter.activity.isListed(peer.userId());
      }
      case 2: {
        return ((ChatSession) target).hasConversation((UUID) element);
      }
      case 3: {
        return ((Set) target).contains((UUID) element);
      }
      default: {
        String prefix = (String) target;
        return ((String) element).startsWith(prefix);
      }
    }
  }
}
