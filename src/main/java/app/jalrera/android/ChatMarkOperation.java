/*
 * Sets or clears one flag per conversation in the session's vault, under a key made of a prefix
 * plus the conversation UUID, with the prefix chosen by kind. Enabling writes Boolean.TRUE through
 * session.save, and disabling removes the key from session.vault. Only the pin branch returns a
 * result: TRUE for an unpin or an accepted pin, FALSE for a refused pin. The mute and unread
 * branches return null.
 */
package app.jalrera.android;

import app.jalrera.crypto.SecureVault;

import java.util.HashSet;
import java.util.UUID;

/**
 * Sets or clears a per-conversation mark in the vault: muted (kind 0), pinned (kind 1) or unread
 * (any other kind).
 */
public final class ChatMarkOperation implements SecureVault.Operation {

    /**
     * Chooses the key prefix: 0 uses "muted/", 1 uses "pinned/", and every other value, negatives
     * included, uses "unread-mark/".
     */
    public final int kind;
    public final ChatSession session;
    public final boolean enabled;
    public final UUID conversationId;

    public ChatMarkOperation(ChatSession session, boolean enabled, UUID conversationId, int kind) {
        this.kind = kind;
        this.session = session;
        this.enabled = enabled;
        this.conversationId = conversationId;
    }

    @Override
    public Object execute() {
        switch (this.kind) {
            case 0:
                ChatSession mute = this.session;
                boolean muted = this.enabled;
                UUID conversationMute = this.conversationId;
                // A cleared flag is a missing key, not a stored FALSE, so a key being present is
                // what marks the conversation.
                if (muted) {
                    ChatSession muteFlag = mute;
                    muteFlag.save(Boolean.TRUE, "muted/" + conversationMute);
                } else {
                    mute.vault.remove("muted/" + conversationMute);
                }
                return null;
            case 1:
                ChatSession pin = this.session;
                boolean pinned = this.enabled;
                UUID pinConversation = this.conversationId;
                // Unpinning returns TRUE even when no pin key existed.
                if (!pinned) {
                    pin.vault.remove("pinned/" + pinConversation);
                    return Boolean.TRUE;
                }
                // At most three counted pins; a new pin beyond that is refused with false.
                HashSet<UUID> pins = pin.idsWithPrefix("pinned/");
                long pinCount = pins.stream().filter(new ExistingChatFilter(pin, 2)).count();
                // The membership test uses the raw pin set, not the filtered count, so pinning an
                // already pinned conversation always succeeds. Example: with three counted pins, a
                // fourth conversation is refused, but re-pinning one of the three saves again and
                // returns TRUE.
                if (pins.contains(pinConversation) || pinCount < 3) {
                    pin.save(Boolean.TRUE, "pinned/" + pinConversation);
                    return Boolean.TRUE;
                }
                return Boolean.FALSE;
            default:
                ChatSession unread = this.session;
                boolean marked = this.enabled;
                UUID conversationUnread = this.conversationId;
                if (marked) {
                    ChatSession markFlag = unread;
                    markFlag.save(Boolean.TRUE, "unread-mark/" + conversationUnread);
                } else {
                    unread.vault.remove("unread-mark/" + conversationUnread);
                }
                return null;
        }
    }
}
