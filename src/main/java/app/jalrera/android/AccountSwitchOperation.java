/*
 * A SecureVault operation whose execute hands its vault and alias to AndroidVault.switchAccount or
 * AndroidVault.removeSavedAccount and returns that call's result unchanged.
 */
package app.jalrera.android;

import app.jalrera.crypto.SecureVault;

public final class AccountSwitchOperation implements SecureVault.Operation {
    /**
     * Only the value 0 is told apart; every other value removes.
     */
    public final int mode;
    public final AndroidVault vault;
    public final String alias;

    public AccountSwitchOperation(AndroidVault vault, String alias, int mode) {
        this.mode = mode;
        this.vault = vault;
        this.alias = alias;
    }

    @Override
    public Object execute() {
        // Mode 0 opens the alias's entry, and any other mode removes it.
        switch (mode) {
            case 0:
                return AndroidVault.switchAccount(vault, alias);
            default:
                return AndroidVault.removeSavedAccount(vault, alias);
        }
    }
}
