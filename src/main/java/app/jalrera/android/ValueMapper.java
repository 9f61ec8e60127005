/*
 * A single Function whose kind picks the mapping. Most kinds read one field of a record; kinds 13,
 * 14 and the default build display labels; kinds 4, 17 and 18 ignore their input and return a
 * fresh object; kind 1 wraps a string in a RelayApi, and kind 15 decodes a map through
 * AndroidVault. Comparators uses kind 3 to break ties by entry id.
 */
package app.jalrera.android;

import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

public final class ValueMapper implements Function {
  public ValueMapper(int kind) {
    this.kind = kind;
  }

  @Override
  public Object apply(Object value) {
    switch (kind) {
      case 0 -> {
        var contact = (AccountBackup.Contact) value;
        return contact.userId();
      }
      case 1 -> {
        return new RelayApi((String) value, null);
      }
      case 2 -> {
        var introduction = (AdminOnboarding.Introduction) value;
        return introduction.peer();
      }
      case 3 -> {
        var entry = (ChatEngine.Entry) value;
        return entry.id();
      }
      case 4 -> {
        return new ArrayList<>();
      }
      case 5 -> {
        var peer = (ChatEngine.Peer) value;
        return peer.name();
      }
      case 6 -> {
        var row = (ChatListModel.Row) value;
        // Negating pinned maps pinned rows to false, which comes before true in Boolean's natural
        // order when used as a sort key.
        return !row.pinned();
      }
      case 7 -> {
        var planned = (GroupChat.Planned) value;
        return planned.recipient();
      }
      case 8 -> {
        var member = (GroupChat.Member) value;
        return member.userId();
      }
      case 9 -> {
        var member = (GroupChat.Member) value;
        return member.identity();
      }
      case 10 -> {
        var queued = (GroupChat.QueuedControl) value;
        return queued.packet();
      }
      case 11 -> {
        var conversation = (GroupChat.Conversation) value;
        return conversation.name();
      }
      case 12 -> {
        var member = (GroupChat.Member) value;
        return member.name();
      }
      case 13 -> {
        var peer = (ChatEngine.Peer) value;
        // For example, name N and username u give "N (@u)".
        return peer.name() + " (@" + peer.username() + ")";
      }
      case 14 -> {
        var report = (AccountSafety.Report) value;
        // Underscores in the reason's enum name become spaces, followed by the first eight
        // characters of the target UUID, which is its first hex group; a reason A_B gives "A B - "
        // and those eight characters.
        return report.reason().name().replace('_', ' ') + " - " + report.targetId().toString().substring(0, 8);
      }
      case 15 -> {
        return AndroidVault.decode((Map) value);
      }
      case 16 -> {
        var identifier = (UUID) value;
        return identifier.toString();
      }
      case 17 -> {
        var comparator = new PeerStats();
        // Long.MAX_VALUE is larger than any real epoch time, so this starting value sorts after
        // every actual expiry.
        comparator.nextExpiryAt = Long.MAX_VALUE;
        return comparator;
      }
      case 18 -> {
        return new long[2];
      }
      default -> {
        var accountId = (UUID) value;
        // Like kind 14, the first eight characters of the UUID form a short label.
        return "Account " + accountId.toString().substring(0, 8);
      }
    }
  }

  public final int kind;
}
