package app.jalrera.android;

import java.util.UUID;

/** The admin identity certificate, as AdminCertificateParser reads it. */
public final class AdminIdentity {
    private AdminIdentity() {}

    public record Certificate(String keyId, long sequence, UUID userId, UUID deviceId, String fingerprint) {}
}
