/*
 * Signs settings envelopes in the layout the parser reads and checks that
 * RemoteSettingsFetcher.Companion.parseSettings refuses each bad case with a reason code taken
 * from the exception message. A fixed clock NOW and one P-256 key pair, registered under id "k1",
 * are shared by every case. envelope builds the signed JSON, payload fills in the validity window,
 * and reason runs the parser expecting a NetworkIOException.
 */
package app.jalrera.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.Map;
import org.junit.Test;

/** The rules a signed settings envelope must pass before the app applies it. */
public class RemoteSettingsTest {
    /**
     * A fixed instant is passed as the parser's current time, so the expiry and issue checks never
     * depend on the wall clock.
     */
    static final long NOW = 1_800_000_000_000L;
    static final KeyPair KEYS = keyPair();

    static KeyPair keyPair() {
        try {
            var generator = KeyPairGenerator.getInstance("EC");
            generator.initialize(new ECGenParameterSpec("secp256r1"));
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static byte[] envelope(String payload, KeyPair keys) throws Exception {
        var signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(keys.getPrivate());
        // The signature covers this ASCII prefix, including its NUL, followed by the raw payload
        // bytes. The envelope carries only the payload, so a verifier must prepend the same
        // prefix.
        signer.update("jalrera-ota-settings-v1\0".getBytes(StandardCharsets.US_ASCII));
        byte[] bytes = payload.getBytes(StandardCharsets.UTF_8);
        signer.update(bytes);
        // Both the payload and the signature are URL-safe base64 without padding.
        var b64 = Base64.getUrlEncoder().withoutPadding();
        return ("{\"v\":1,\"key\":\"k1\",\"payload\":\"" + b64.encodeToString(bytes) + "\",\"sig\":\""
                + b64.encodeToString(signer.sign()) + "\"}").getBytes(StandardCharsets.UTF_8);
    }

    static String payload(long issuedAt, long expiresAt) {
        return "{\"schema\":1,\"sequence\":5,\"issuedAt\":" + issuedAt + ",\"expiresAt\":" + expiresAt
                + ",\"features\":{\"groups\":false,\"images\":true},\"notice\":{\"id\":\"n1\",\"title\":\"Maintenance\","
                + "\"body\":\"Tonight\",\"level\":\"info\"},\"update\":null}";
    }

    /**
     * The parser must throw NetworkIOException; if it accepts the envelope, assertThrows fails the
     * test.
     */
    static String reason(byte[] envelope) {
        return assertThrows(NetworkIOException.class, () -> RemoteSettingsFetcher.Companion
                .parseSettings(envelope, Map.of("k1", KEYS.getPublic()), NOW)).getMessage();
    }

    @Test
    public void tamperedForeignExpiredAndFutureEnvelopesAreRefused() throws Exception {
        byte[] good = envelope(payload(NOW - 1000, NOW + 86_400_000L), KEYS);
        String text = new String(good, StandardCharsets.UTF_8);
        // One payload character changed after signing.
        int at = text.indexOf("\"payload\":\"") + 12;
        char swapped = text.charAt(at) == 'A' ? 'B' : 'A';
        byte[] tampered = (text.substring(0, at) + swapped + text.substring(at + 1)).getBytes(StandardCharsets.UTF_8);
        assertEquals("SIGNATURE", reason(tampered));
        // A well-formed envelope signed by a fresh, unregistered key still names "k1", so it fails
        // as SIGNATURE, not as KEY.
        assertEquals("SIGNATURE", reason(envelope(payload(NOW - 1000, NOW + 86_400_000L), keyPair())));
        // The id "k2" is absent from the key map, which gives KEY.
        assertEquals("KEY", reason(text.replace("\"k1\"", "\"k2\"").getBytes(StandardCharsets.UTF_8)));
        // An expiresAt equal to NOW is already refused as EXPIRED.
        assertEquals("EXPIRED", reason(envelope(payload(NOW - 86_400_000L, NOW), KEYS)));
        // An issuedAt 37 hours ahead of NOW is refused as NOT_YET_VALID.
        assertEquals("NOT_YET_VALID", reason(envelope(payload(NOW + 37 * 3_600_000L, NOW + 40 * 3_600_000L), KEYS)));
        // A window of 61 days from issuedAt NOW is refused as FIELD, even though NOW itself lies
        // inside it.
        assertEquals("FIELD", reason(envelope(payload(NOW, NOW + 61 * 86_400_000L), KEYS)));
    }
}
