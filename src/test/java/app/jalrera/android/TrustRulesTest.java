package app.jalrera.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import app.jalrera.crypto.BackupCipher;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The rules under backup, remote settings, the admin certificate and the vault record. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrustRulesTest {
    static final UUID ADMIN = UUID.randomUUID();

    static EnvelopeStore store(String name) {
        return new EnvelopeStore(RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    @Test
    public void recoveryKeyFormsAndAccountBinding() throws Exception {
        // The restore screen's tests cover a short and a wrong key; these are the rules they don't reach.
        byte[] key = BackupCipher.newRecoveryKey();
        String shown = BackupCipher.formatRecoveryKey(key);
        // Spaces, dashes and case do not matter.
        assertArrayEquals(key, BackupCipher.parseRecoveryKey(shown.toLowerCase().replace(' ', '-')));
        // The last character carries four padding bits that must be zero: "B" sets one.
        assertThrows(IllegalArgumentException.class, () -> BackupCipher.parseRecoveryKey(shown.replace(" ", "").substring(0, 51) + "B"));
        // A backup opens only for the account it was sealed for.
        byte[] sealed = BackupCipher.seal(key, UUID.randomUUID(), "contacts".getBytes(StandardCharsets.UTF_8));
        assertThrows(GeneralSecurityException.class, () -> BackupCipher.open(key, UUID.randomUUID(), sealed));
    }

    static RemoteSettings.Settings settings(String key, long sequence, long issuedAt) {
        return new RemoteSettings.Settings(key, sequence, issuedAt, issuedAt + 1000, Set.of(), null, null);
    }

    @Test
    public void settingsSequenceFloorAndIssueTime() {
        var store = store("settings-rules");
        long t = 1_800_000_000_000L;
        byte[] bytes = "{}".getBytes(StandardCharsets.UTF_8);
        assertTrue(store.acceptEnvelope(bytes, settings("k1", 1, t), t));
        // The same sequence replayed, or a lower one, is refused; a higher one passes.
        assertFalse(store.acceptEnvelope(bytes, settings("k1", 1, t), t));
        assertTrue(store.acceptEnvelope(bytes, settings("k1", 2, t), t));
        // Each key has its own floor, but issuedAt may never go back below the highest seen.
        assertFalse(store.acceptEnvelope(bytes, settings("k2", 1, t - 1), t));
        assertTrue(store.acceptEnvelope(bytes, settings("k2", 1, t), t));
        // Envelopes issued before 2026-10-17 are refused on a fresh store.
        assertFalse(store("settings-old").acceptEnvelope(bytes, settings("k1", 1, 1_792_218_486_338L), t));
        // A future issuedAt raises the high mark only up to now.
        var future = store("settings-future");
        assertTrue(future.acceptEnvelope(bytes, settings("k1", 1, t + 5000), t));
        assertTrue(future.acceptEnvelope(bytes, settings("k1", 2, t), t));
        assertEquals(t, future.prefs.getLong("last-check", 0));
    }

    static byte[] certificate(long sequence, UUID user) throws Exception {
        String payload = "{\"schema\":1,\"userId\":\"" + user + "\",\"deviceId\":\"" + UUID.randomUUID()
                + "\",\"fingerprint\":\"" + "ab".repeat(32) + "\",\"sequence\":" + sequence + "}";
        var signer = Signature.getInstance("SHA256withECDSA");
        signer.initSign(RemoteSettingsTest.KEYS.getPrivate());
        signer.update(AdminCertificateParser.ADMIN_IDENTITY_PREFIX);
        signer.update(payload.getBytes(StandardCharsets.UTF_8));
        var b64 = Base64.getUrlEncoder().withoutPadding();
        return ("{\"v\":1,\"key\":\"k1\",\"payload\":\"" + b64.encodeToString(payload.getBytes(StandardCharsets.UTF_8))
                + "\",\"sig\":\"" + b64.encodeToString(signer.sign()) + "\"}").getBytes(StandardCharsets.UTF_8);
    }

    static String refused(byte[] data) {
        return assertThrows(ProtocolIOException.class,
                () -> AdminCertificateParser.parseCertificate(data, Map.of("k1", RemoteSettingsTest.KEYS.getPublic()), ADMIN)).getMessage();
    }

    @Test
    public void certificateAcceptance() throws Exception {
        var keys = Map.of("k1", RemoteSettingsTest.KEYS.getPublic());
        var store = store("certificate-rules");
        assertTrue(store.saveEnvelope(7, certificate(7, ADMIN)));
        assertEquals(7, store.loadCertificate(keys, ADMIN).sequence());
        // A replayed lower sequence is not stored; a higher one replaces it.
        assertFalse(store.saveEnvelope(5, certificate(5, ADMIN)));
        assertEquals(7, store.loadCertificate(keys, ADMIN).sequence());
        assertTrue(store.saveEnvelope(8, certificate(8, ADMIN)));
        assertEquals(8, store.loadCertificate(keys, ADMIN).sequence());
        // A stored certificate at the base sequence 3 or below is dropped.
        var base = store("certificate-base");
        base.saveEnvelope(3, certificate(3, ADMIN));
        assertNull(base.loadCertificate(keys, ADMIN));
        assertFalse(base.prefs.contains("envelope"));
        // A tampered file, another account's certificate or an unknown key are refused.
        String text = new String(certificate(9, ADMIN), StandardCharsets.UTF_8);
        int at = text.indexOf("\"payload\":\"") + 12;
        assertEquals("SIGNATURE", refused((text.substring(0, at) + (text.charAt(at) == 'A' ? 'B' : 'A') + text.substring(at + 1))
                .getBytes(StandardCharsets.UTF_8)));
        assertEquals("ACCOUNT", refused(certificate(9, UUID.randomUUID())));
        assertEquals("KEY", refused(text.replace("\"k1\"", "\"k9\"").getBytes(StandardCharsets.UTF_8)));
        assertEquals("FIELD", refused(certificate(1_000_001, ADMIN)));
        assertEquals("MALFORMED", refused(text.replace("{\"v\":1,", "{\"v\":1,\"v\":1,").getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void vaultRecordRejections() throws Exception {
        keystore.AndroidKeyStore.install();
        File dir = Files.createTempDirectory("vault-rules").toFile();
        var vault = new AndroidVault(new android.content.ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override public File getFilesDir() {
                return dir;
            }
        });
        vault.unlock();
        vault.put("entry/1", new byte[]{1});
        vault.close();
        byte[] record = Files.readAllBytes(new File(dir, "vault").toPath());
        var owner = new CredentialResultCallback(vault, 3);
        assertTrue(new String(VaultCrypto.openRecord(owner, record).plaintext(), StandardCharsets.UTF_8).contains("entry/1"));
        byte[] version = record.clone();
        version[0] = 3;
        byte[] noKey = record.clone();
        noKey[1] = 0;
        byte[] shortKey = record.clone();
        shortKey[1] = 59;
        byte[] body = record.clone();
        body[body.length - 1] ^= 1;
        byte[] header = record.clone();
        header[5] ^= 1;
        for (byte[] bad : new byte[][] {version, noKey, shortKey, Arrays.copyOf(record, 30), null}) {
            assertThrows(SecurityException.class, () -> VaultCrypto.openRecord(owner, bad));
        }
        // A changed ciphertext or wrapped key fails authentication.
        assertThrows(GeneralSecurityException.class, () -> VaultCrypto.openRecord(owner, body));
        assertThrows(GeneralSecurityException.class, () -> VaultCrypto.openRecord(owner, header));
        assertThrows(IllegalArgumentException.class, () -> VaultCrypto.sealRecord(new byte[16], new byte[60], new byte[1], 1));
        assertThrows(IllegalArgumentException.class, () -> VaultCrypto.sealRecord(new byte[32], new byte[256], new byte[1], 1));
    }
}
