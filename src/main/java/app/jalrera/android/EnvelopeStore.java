package app.jalrera.android;

import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

/**
 * Persists fetched settings envelopes, the per-key sequence floors, the issue-time high mark and
 * attempt times in one preferences file. LOCK guards saveEnvelope, loadCertificate and
 * claimAttempt.
 */
public final class EnvelopeStore {
    public static final Object LOCK = new Object();

    private static final String KEY_ENVELOPE = "envelope";
    private static final String KEY_SEQUENCE = "sequence";
    private static final String KEY_ISSUED_HIGH = "issued-high";
    private static final String KEY_LAST_CHECK = "last-check";
    private static final String KEY_LAST_ATTEMPT = "last-attempt";

    public final SharedPreferences prefs;

    public EnvelopeStore(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Accepts fetched settings only when their sequence is above the stored
     * floor for their key and their {@code issuedAt} is not below the highest
     * one seen so far or a fixed minimum. The check time is always recorded;
     * an accepted envelope is stored with its new floor in the same commit.
     * Returns whether it was accepted and written.
     */
    public boolean acceptEnvelope(
            byte[] envelope, RemoteSettings.Settings settings, long now) {
        // A missing or negative floor counts as 0, so the first envelope for a key needs only a
        // sequence of at least 1.
        long floor = Math.max(0, prefs.getLong("floor." + settings.keyId(), 0));
        long issuedHigh = Math.max(0, prefs.getLong(KEY_ISSUED_HIGH, 0));
        // Strictly above the floor, so replaying the same sequence is refused. An issuedAt equal
        // to the high mark is accepted.
        boolean accept = settings.sequence() > floor
                && settings.issuedAt() >= Math.max(issuedHigh, 1_792_218_486_339L);
        // The check time is written even when the envelope is refused.
        SharedPreferences.Editor edit = prefs.edit().putLong(KEY_LAST_CHECK, now);
        if (accept) {
            // The high mark is capped at now. An issuedAt of now + 5000 is stored as now, so a
            // future stamp cannot refuse later envelopes issued before it.
            edit.putString(KEY_ENVELOPE, new String(envelope, StandardCharsets.UTF_8))
                    .putLong("floor." + settings.keyId(), settings.sequence())
                    .putLong(KEY_ISSUED_HIGH, Math.max(Math.max(0, prefs.getLong(KEY_ISSUED_HIGH, 0)),
                            Math.min(settings.issuedAt(), now)));
        }
        // An accepted envelope whose commit fails still returns false.
        return edit.commit() && accept;
    }

    /**
     * Stores an order only if it is at least as new as the current one. Returns
     * whether it was stored.
     */
    public boolean saveEnvelope(long sequence, byte[] envelope) {
        synchronized (LOCK) {
            // An equal sequence overwrites. With nothing stored the floor is 0, so a negative
            // sequence is refused.
            if (sequence < prefs.getLong(KEY_SEQUENCE, 0)) {
                return false;
            }
            // Envelope and sequence go in one commit so they never disagree on disk.
            return prefs.edit().putString(KEY_ENVELOPE, new String(envelope, StandardCharsets.UTF_8))
                    .putLong(KEY_SEQUENCE, sequence).commit();
        }
    }

    /** The stored certificate, or null when none is stored, it does not parse,
     *  or its sequence is below the stored sequence. A stored certificate whose
     *  sequence is not above the base value 3 is deleted. */
    public AdminIdentity.Certificate loadCertificate(Map quitKeys, UUID holder) {
        synchronized (LOCK) {
            String stored = prefs.getString(KEY_ENVELOPE, null);
            if (stored == null) {
                return null;
            }
            final AdminIdentity.Certificate parsed;
            try {
                // A stored value that fails to parse is kept and only reported as null.
                parsed = AdminCertificateParser.parseCertificate(
                        stored.getBytes(StandardCharsets.UTF_8), quitKeys, holder);
            } catch (ProtocolIOException rejected) {
                return null;
            }
            // The removal uses apply, so the value may still be on disk briefly after null is
            // returned.
            if (parsed.sequence() <= 3L) {
                prefs.edit().remove(KEY_ENVELOPE).apply();
                return null;
            }
            // Example: stored sequence 10 and parsed sequence 9 give null, but the value stays
            // stored.
            long floor = Math.max(3L, prefs.getLong(KEY_SEQUENCE, 0));
            return parsed.sequence() >= floor ? parsed : null;
        }
    }

    /**
     * Records an attempt at {@code now} and returns whether it was recorded.
     * No attempt is recorded while the last one is less than
     * {@code minInterval} old; a last attempt in the future does not block.
     */
    public boolean claimAttempt(long now, long minInterval) {
        synchronized (LOCK) {
            long last = prefs.getLong(KEY_LAST_ATTEMPT, 0);
            // last <= 0 means no attempt was recorded. now < last means the clock went back.
            // Example: minInterval 60000, last 1000, now 50000 gives false.
            if (last <= 0 || now < last || now - last >= minInterval) {
                return prefs.edit().putLong(KEY_LAST_ATTEMPT, now).commit();
            }
            return false;
        }
    }

}
