package app.jalrera.crypto;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;
import java.util.UUID;

/** The members of one group epoch, as the owner published them. */
public record GroupRoster(UUID groupId, UUID ownerId, UUID epoch, long revision, List<Member> members) {

    public record Member(UUID userId, UUID deviceId, String identityKey) {
    }

    /** Base64 SHA-256 of the roster's JSON, so two devices can tell they hold the same roster. */
    public String digest() {
        try {
            byte[] json = new Gson().toJson(this).getBytes(StandardCharsets.UTF_8);
            return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(json));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
