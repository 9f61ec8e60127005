package app.jalrera.android;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

/**
 * Behaviour is picked by kind, and each case casts its argument to its own type. A
 * predicate must only be applied to the type its case expects, or the cast throws
 * ClassCastException.
 */
public final class ValuePredicate implements Predicate {
    public final int kind;

    public ValuePredicate(int kind) {
        this.kind = kind;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object value) {
        switch (this.kind) {
            case 0:
                return Objects.nonNull((GroupChat.Conversation) value);
            case 1:
                return Objects.isNull((GroupChat.Member) value);
            case 2:
                GroupChat.Member member = (GroupChat.Member) value;
                // Matches members that are neither active nor invited, or whose handle is missing or malformed
                if (("ACTIVE".equals(member.state()) || "INVITED".equals(member.state())) && member.handle() != null) {
                    // The handle must be 3 to 32 characters of lowercase letters, digits,
                    // underscore or hyphen, so any uppercase letter makes it malformed.
                    if (member.handle().matches("[a-z0-9_-]{3,32}")) {
                        return false;
                    }
                }
                return true;
            case 3:
                return GroupChat.Snapshot.isRosterActive((GroupChat.Member) value);
            case 4:
                return GroupChat.Snapshot.isActiveMember((GroupChat.Member) value);
            case 5:
                return AndroidVault.hasKey((String) value);
            case 6:
                return AndroidVault.hasPin((String) value);
            case 7:
                // A stored time equal to now already counts as due. A null value throws on
                // unboxing.
                return ((Long) ((Map.Entry) value).getValue()).longValue() <= System.currentTimeMillis();
            default:
                ChatMessage chatMessage = (ChatMessage) value;
                // A message is due from createdAt plus its expiry onward, e.g. created at 10000
                // with 5000 ms expires at 15000. Testing it removes and wipes the message.
                if (chatMessage.createdAt + chatMessage.expiry.milliseconds > System.currentTimeMillis()) {
                    return false;
                }
                // Expired: detach the message view and wipe its contents
                final View view = chatMessage.container;
                if (view != null) {
                    ViewParent parent = view.getParent();
                    if (parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(chatMessage.container);
                    }
                }
                chatMessage.wipe();
                return true;
        }
    }
}
