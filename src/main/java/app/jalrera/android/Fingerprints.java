package app.jalrera.android;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

/** A peer's identity as one comparable value: Base64 SHA-256 over user id, device id and identity key. */
public final class Fingerprints {
    public static String of(ChatEngine.Peer peer) {
        try {
            var digest = MessageDigest.getInstance("SHA-256");
            digest.update((peer.userId() + "\0" + peer.deviceId() + "\0" + peer.identityKey()).getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
