package app.jalrera.android;

import app.jalrera.crypto.SecureVault;

/**
 * Vault operation that removes key from store.values. It always returns null.
 */
public final class VaultKeyRemover implements SecureVault.Operation {
    public final int mode;
    public final GroupController store;
    public final String key;

    public VaultKeyRemover(GroupController store, String key, int mode) {
        this.mode = mode;
        this.store = store;
        this.key = key;
    }

    @Override
    public Object execute() {
        if (this.mode != 0) {
            this.store.vault.remove(this.key);
            return null;
        }
        this.store.vault.remove(this.key);
        return null;
    }
}
