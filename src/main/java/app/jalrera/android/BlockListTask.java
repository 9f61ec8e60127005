/*
 * Wraps a BlockList in two entry points. run reloads it for the current account in mode 1 and
 * saves it in any other mode. execute, as a SecureVault operation, writes a terms-version entry as
 * US-ASCII bytes into the block list's vault and returns null.
 */
package app.jalrera.android;

import app.jalrera.crypto.SecureVault;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class BlockListTask implements SecureVault.Operation, ThrowingRunnable {
    public final int mode;
    public final BlockList blockList;

    public BlockListTask(BlockList blockList, int mode) {
        this.mode = mode;
        this.blockList = blockList;
    }

    @Override
    public void run() throws IOException {
        switch (this.mode) {
            case 1:
                this.blockList.reload(this.blockList.currentAccount(true));
                return;
            default:
                this.blockList.save();
                return;
        }
    }

    @Override
    public Object execute() {
        this.blockList.vault.put("terms-version", "2026-10-02".getBytes(StandardCharsets.US_ASCII));
        return null;
    }
}
