package app.jalrera.android;

import android.content.Context;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.SecretKey;

/** Opens the vault away from the screen, for background work on one account's records. */
public final class VaultAccess {
    public final Context context;
    public final AndroidVault vault;

    public VaultAccess(Context context) {
        this.context = context;
        this.vault = new AndroidVault(context);
    }

    /** key is AndroidVault.unlockKey: null means this device never made a vault, so nothing opens. */
    public void unlock(String accountPrefix, SecretKey key) {
        if (key == null) {
            throw new IllegalStateException("No vault on this device");
        }
        try {
            vault.unlock();
        } catch (GeneralSecurityException | IOException e) {
            throw new IllegalStateException("Vault could not be opened", e);
        }
        if (!vault.accountPrefixes().contains(accountPrefix)) {
            throw new SecurityException("Unknown account");
        }
    }
}
