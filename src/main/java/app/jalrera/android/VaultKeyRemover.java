/*
 * Wraps a single removal from the controller's vault as a SecureVault.Operation object, keeping
 * the key and controller until execute is called.
 */
package app.jalrera.android;

import app.jalrera.crypto.SecureVault;

/**
 * Vault operation that removes key from controller.vault. It always returns null.
 */
public final class VaultKeyRemover implements SecureVault.Operation {
    public final int mode;
    public final GroupController controller;
    public final String key;

    public VaultKeyRemover(GroupController controller, String key, int mode) {
        this.mode = mode;
        this.controller = controller;
        this.key = key;
    }

    @Override
    public Object execute() {
        // Both branches perform the same removal, so the mode value does not change the outcome.
        if (this.mode != 0) {
            this.controller.vault.remove(this.key);
            return null;
        }
        this.controller.vault.remove(this.key);
        return null;
    }
}
