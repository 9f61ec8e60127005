/*
 * Tests run as plain JUnit on ChatEnvelope and EmojiUtils, with no Android runtime. verify() is
 * called with the relay's view of a message (id, sender and device, recipient and device, expiry,
 * expiry time, media id and the current time) and must throw SecurityException on any mismatch or
 * once expired. Expiry.received() maps the carried expiry and the sealed send and expiry times
 * back to the expiry the sender chose, and EmojiUtils.countEmojis() returns a count only for short
 * emoji-only text.
 */
package app.jalrera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import app.jalrera.crypto.ChatEnvelope;
import app.jalrera.crypto.ChatEnvelope.Expiry;

import java.time.Instant;
import java.util.UUID;

import org.junit.Test;

/** The rules received messages are held to (ChatEnvelope.verify, expiry and view-once) and the emoji-only detection. */
public class MessageRulesTest {
    /**
     * Fixed ids shared by the envelope and the verify calls, so each call can vary exactly one of
     * them.
     */
    final UUID id = UUID.randomUUID(), from = UUID.randomUUID(), fromDevice = UUID.randomUUID(), me = UUID.randomUUID(), myDevice = UUID.randomUUID();
    final Instant sent = Instant.ofEpochMilli(1_000_000);

    ChatEnvelope text(Expiry expiry) {
        return new ChatEnvelope(id, from, fromDevice, me, myDevice, expiry, sent, null, null, "hi", null, null, null);
    }

    @Test
    public void verifyHoldsTheEnvelopeToTheRelaysCopy() {
        var hour = text(Expiry.ONE_HOUR);
        // 1,000,000 ms sent plus 3,600,000 ms for one hour gives an expiry time of 4,600,000.
        long expiresAt = sent.toEpochMilli() + 3_600_000L;
        // The matching call passes; each assertion below changes one argument from it.
        hour.verify(id, from, fromDevice, me, myDevice, Expiry.ONE_HOUR, expiresAt, null, sent);
        // Another id, sender device, recipient, expiry or a media id the envelope does not name.
        assertThrows(SecurityException.class, () -> hour.verify(UUID.randomUUID(), from, fromDevice, me, myDevice, Expiry.ONE_HOUR, expiresAt, null, sent));
        assertThrows(SecurityException.class, () -> hour.verify(id, from, UUID.randomUUID(), me, myDevice, Expiry.ONE_HOUR, expiresAt, null, sent));
        assertThrows(SecurityException.class, () -> hour.verify(id, from, fromDevice, UUID.randomUUID(), myDevice, Expiry.ONE_HOUR, expiresAt, null, sent));
        assertThrows(SecurityException.class, () -> hour.verify(id, from, fromDevice, me, myDevice, Expiry.ONE_DAY, expiresAt, null, sent));
        assertThrows(SecurityException.class, () -> hour.verify(id, from, fromDevice, me, myDevice, Expiry.ONE_HOUR, expiresAt, UUID.randomUUID(), sent));
        // Expired at the relay's expiry, inclusive.
        assertThrows(SecurityException.class, () -> hour.verify(id, from, fromDevice, me, myDevice, Expiry.ONE_HOUR, expiresAt, null, Instant.ofEpochMilli(expiresAt)));
        // An envelope with neither kind, text nor image.
        var empty = new ChatEnvelope(id, from, fromDevice, me, myDevice, Expiry.ONE_HOUR, sent, null, null, null, null, null, null);
        assertThrows(SecurityException.class, () -> empty.verify(id, from, fromDevice, me, myDevice, Expiry.ONE_HOUR, expiresAt, null, sent));
    }

    @Test
    public void viewOnceTravelsAsOneDayAndSealedTimesMustMatch() {
        var once = text(Expiry.VIEW_ONCE);
        // A view-once envelope travels as ONE_DAY with its expiry time equal to its send time.
        assertEquals(Expiry.ONE_DAY, once.expiry());
        assertEquals(once.sentAt(), once.expiresAt());
        // ONE_DAY with equal times (5 and 5) is read back as view-once.
        assertEquals(Expiry.VIEW_ONCE, Expiry.received(Expiry.ONE_DAY, 5, 5));
        // 5 plus the 300,000 ms of five minutes gives 300,005, which matches.
        assertEquals(Expiry.FIVE_MINUTES, Expiry.received(Expiry.FIVE_MINUTES, 5, 300_005));
        // Equal times mark view-once only under ONE_DAY; under ONE_HOUR they are refused.
        assertThrows(SecurityException.class, () -> Expiry.received(Expiry.ONE_HOUR, 5, 5));
        // VIEW_ONCE is never accepted as the carried expiry, even with a day-long span.
        assertThrows(SecurityException.class, () -> Expiry.received(Expiry.VIEW_ONCE, 5, 86_400_005));
        // One millisecond past 5 plus 86,400,000 is refused, so the span must match exactly.
        assertThrows(SecurityException.class, () -> Expiry.received(Expiry.ONE_DAY, 5, 86_400_006));
        assertThrows(SecurityException.class, () -> Expiry.received(null, 5, 6));
    }

    @Test
    public void emojiOnlyMessagesHoldOneToThreeEmoji() {
        assertEquals(1, EmojiUtils.countEmojis("\uD83D\uDE42"));
        assertEquals(3, EmojiUtils.countEmojis("\uD83D\uDE42 \uD83D\uDC4D\uD83C\uDDE9\uD83C\uDDEA"));
        // The one-emoji string repeated four times counts zero, since more than three is not
        // emoji-only.
        assertEquals(0, EmojiUtils.countEmojis("\uD83D\uDE42\uD83D\uDE42\uD83D\uDE42\uD83D\uDE42"));
        // Any plain text alongside an emoji makes the count zero.
        assertEquals(0, EmojiUtils.countEmojis("hi \uD83D\uDE42"));
        assertEquals(0, EmojiUtils.countEmojis("  "));
        assertEquals(0, EmojiUtils.countEmojis("\uD83C\uDDE9"));
    }
}
