/*
 * Checks that AndroidVault keeps a committed transaction, rolls back a failing one, and persists
 * its entries in a single encrypted file that VaultCrypto can open and a fresh vault can read
 * back.
 */
package app.jalrera.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The vault opens, stores and reads back records through VaultCrypto, with the keystore stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AndroidVaultTest {
    @Before
    public void installKeystore() {
        // Installed before each test so that the vault's keys can be created and found.
        keystore.AndroidKeyStore.install();
    }

    @Test
    public void storesAndReadsBackThroughVaultCrypto() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        var vault = new AndroidVault(app);
        vault.unlock();
        vault.put("entry/1", new byte[]{1, 2, 3});
        vault.transaction(() -> {
            vault.put("entry/2", new byte[]{4});
            vault.remove("entry/1");
            return null;
        });
        try {
            // The exception thrown after the remove undoes it, so entry/2 is still in the file and
            // is still there after reopening.
            vault.transaction(() -> {
                vault.remove("entry/2");
                throw new IllegalStateException("undo");
            });
        } catch (IllegalStateException expected) {
        }
        vault.close();

        // The file is one VaultCrypto record: version 4 and a 60-byte wrapped data key.
        byte[] record = Files.readAllBytes(new File(app.getFilesDir(), "vault").toPath());
        assertEquals(4, record[0]);
        // The length byte is masked with 255 so it is read as unsigned.
        assertEquals(60, record[1] & 255);
        var opened = VaultCrypto.openRecord(new CredentialResultCallback(new AndroidVault(app), 3), record);
        // BA== is the Base64 of the single byte 4, which shows that entries are stored as a JSON
        // map from name to Base64 value.
        assertTrue(new String(opened.plaintext()).contains("\"entry/2\":\"BA==\""));

        var reopened = new AndroidVault(app);
        reopened.unlock();
        assertNull(reopened.get("entry/1"));
        assertArrayEquals(new byte[]{4}, reopened.get("entry/2"));
        // names filters by the prefix and lists only entry/2, because entry/1 was removed in the
        // committed transaction.
        assertEquals(List.of("entry/2"), List.copyOf(reopened.names("entry/")));
        reopened.close();
    }
}
