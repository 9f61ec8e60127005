/*
 * Kind 0 checks that a recovery key is 32 bytes, adds it to the session's key holder and clears
 * the account's backup state. Any other kind adds the key bytes to the holder and then wipes the
 * array.
 */
package app.jalrera.android;

import java.util.Arrays;

/** Applies a recovery key or hands key bytes to the session and wipes them. */
public final class RecoveryKeyTask implements ThrowingRunnable {
    public final int kind;
    public final ChatSession session;
    public final byte[] key;

    public RecoveryKeyTask(ChatSession session, byte[] key, int kind) {
        this.kind = kind;
        this.session = session;
        this.key = key;
    }

    @Override
    public void run() {
        final int kind = this.kind;
        final byte[] key = this.key;
        final ChatSession session = this.session;
        switch (kind) {
            case 0: {
                // The account is fetched before validation, so the lookup happens even when the
                // key is then rejected.
                final var account = session.backup.currentAccount();
                // Validate before the store replaces the recovery key.
                if (key == null || key.length != 32) {
                    throw new IllegalArgumentException("Invalid recovery key");
                }
                session.keyHolder.add(key);
                AppHelpers.clearBackupState(session.vault.applicationContext(), account.userId());
                break;
            }
            default:
                // The wipe runs in finally, so the array is zeroed even if add throws.
                try {
                    session.keyHolder.add(key);
                } finally {
                    Arrays.fill(key, (byte) 0);
                }
                break;
        }
    }
}
