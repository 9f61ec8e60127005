package app.jalrera.android;

import java.util.List;
import java.util.UUID;

/** Presence and typing as the relay reports them for contacts. */
final class ContactPresence {
    private ContactPresence() {
    }

    /** A contact's presence as shown: typing until, last seen (null while online), valid until. */
    record Seen(ChatEngine.Contact peer, long typingUntil, Long seenAt, long validUntil) {
    }

    /** Body of POST /presence: the contacts asked about, and whom this account is typing to and for how long. */
    record Update(List<ChatEngine.Contact> contacts, UUID localUser, long typingMillis) {
    }

    /** One contact's reply; lastSeenAgoMillis is null exactly while the contact is online. */
    record Status(ChatEngine.Contact peer, long onlineForMillis, long typingForMillis, Long lastSeenAgoMillis) {
    }
}
