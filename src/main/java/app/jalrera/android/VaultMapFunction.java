/*
 * Wraps a fixed vault key as a Function over a Map: mode 0 reads the entry, mode 1 takes it, and
 * any other mode removes it, each through the matching AndroidVault helper.
 */
package app.jalrera.android;

import java.util.Map;
import java.util.function.Function;

// Applies one of the AndroidVault map operations for a fixed key.
public final class VaultMapFunction implements Function {
    public final String vaultKey;

    public final int mode;

    public VaultMapFunction(String vaultKey, int mode) {
        this.mode = mode;
        this.vaultKey = vaultKey;
    }

    @Override public Object apply(Object vault) {
        switch (mode) {
            case 0:
                return AndroidVault.readEntry(vaultKey, (Map) vault);
            case 1:
                return AndroidVault.takeEntry(vaultKey, (Map) vault);
        }
        return AndroidVault.removeEntry(vaultKey, (Map) vault);
    }
}
