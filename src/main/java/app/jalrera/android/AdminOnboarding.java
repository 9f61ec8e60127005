package app.jalrera.android;

import java.util.List;
import java.util.UUID;

/** The admin directory: accounts the administrator introduces, fetched a page at a time. */
final class AdminOnboarding {
    private AdminOnboarding() {
    }

    /** The last page as kept under "admin-directory". */
    record Cached(Page page) {
    }

    /** nextAfter is the cursor of the following page, or null at the end; pin is the administrator's identity. */
    record Page(List<Introduction> contacts, UUID nextAfter, Pin pin) {
    }

    record Introduction(UUID userId, ChatEngine.Peer peer) {
    }

    /** The administrator's identity as the account first met it, kept as "admin-pin". */
    record Pin(UUID userId, UUID deviceId, String fingerprint) {
    }
}
