package app.jalrera.android;

import java.util.UUID;

/** Safety reports as the administrator reviews them. */
final class AccountSafety {
    private AccountSafety() {
    }

    record Report(UUID id, UUID reporterId, UUID targetId, ReportReason reason, long createdAt, long expiresAt) {
    }
}
