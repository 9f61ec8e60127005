package app.jalrera.android;

import app.jalrera.crypto.SecureVault;

// Deletes the server-side backup, then the stored backup key and the local
// backup state of the current account.
public final class BackupDeleteOperation implements ThrowingRunnable, SecureVault.Operation {
    public final BackupKeyHolder owner;

    public BackupDeleteOperation(BackupKeyHolder owner) {
        this.owner = owner;
    }

    /**
     * The server backup is deleted first. If that call throws, the stored key and local backup
     * state are kept.
     */
    @Override public void run() {
        BackupKeyHolder keyHolder = owner;
        ChatEngine.Account account = keyHolder.requireAccount();
        keyHolder.session.api.call("DELETE", "/account/backup", null, Void.class);
        // A new instance serves as the store transaction; its perform() removes "backup-key".
        keyHolder.vault.transaction(new BackupDeleteOperation(keyHolder));
        AppHelpers.clearBackupState(keyHolder.vault.applicationContext(), account.userId());
    }

    @Override public Object execute() {
        owner.vault.remove("backup-key"); return null;
    }
}
