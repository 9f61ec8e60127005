package app.jalrera.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Collection;
import java.util.HashMap;
import java.util.UUID;

import org.junit.Test;

public class SignalClientTest {
    private static final byte[] TEXT = "hello".getBytes(StandardCharsets.UTF_8);
    private final UUID alice = UUID.randomUUID();
    private final UUID bob = UUID.randomUUID();

    // A vault in memory; operations run at once.
    private static SecureVault vault() {
        var records = new HashMap<String, byte[]>();
        return new SecureVault() {
            public byte[] get(String name) {
                var value = records.get(name);
                return value == null ? null : value.clone();
            }

            public void put(String name, byte[] value) {
                records.put(name, value.clone());
            }

            public void remove(String name) {
                records.remove(name);
            }

            public Collection<String> names(String prefix) {
                return records.keySet().stream().filter(n -> n.startsWith(prefix)).toList();
            }

            public Object transaction(Operation operation) {
                return operation.execute();
            }

            public void afterCommit(Runnable action) {
                action.run();
            }
        };
    }

    @Test
    public void textForOneAccountDecryptsOnlyWithItsKeys() {
        var aliceClient = SignalClient.open(vault());
        var bobVault = vault();
        var bobClient = SignalClient.open(bobVault);
        var now = Instant.now();
        aliceClient.verifyPeer(bob, bobClient.publicIdentity());
        var bundle = bobClient.generateFallbackPreKey(now, now.plusSeconds(3600));
        aliceClient.process(bob, bundle, now);
        assertTrue(aliceClient.hasSession(bob));

        var packet = aliceClient.encrypt(bob, TEXT, now);
        // Holding Bob's pre-key is not enough without Bob's identity key.
        var malloryVault = vault();
        malloryVault.put("signal-prekey/" + bundle.preKeyId(), bobVault.get("signal-prekey/" + bundle.preKeyId()));
        assertThrows(SecurityException.class, () -> SignalClient.open(malloryVault).decrypt(alice, packet));
        assertArrayEquals(TEXT, SignalClient.open(bobVault).decrypt(alice, packet));
        var reply = bobClient.encrypt(alice, TEXT, now);
        assertArrayEquals(TEXT, aliceClient.decrypt(bob, reply));
        assertEquals(2, aliceClient.encrypt(bob, TEXT, now).type());
    }

    @Test
    public void groupTextDecryptsWithTheDistributedSenderKey() {
        var aliceGroup = new SignalGroup(vault(), "group-signal/epoch/", alice);
        var bobGroup = new SignalGroup(vault(), "group-signal/epoch/", bob);
        bobGroup.process(alice, aliceGroup.distribution());
        var ciphertext = aliceGroup.encrypt(TEXT);
        assertArrayEquals(TEXT, bobGroup.decrypt(alice, ciphertext));
        assertThrows(IllegalStateException.class, () -> aliceGroup.decrypt(bob, ciphertext));
        ciphertext[ciphertext.length - 1] ^= 1;
        assertThrows(SecurityException.class, () -> bobGroup.decrypt(alice, ciphertext));
    }
}
