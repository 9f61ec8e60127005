package app.jalrera.android;

import app.jalrera.crypto.SecureVault;

// Deletes the server-side backup, then the stored backup key and the local
// backup state of the current account.
public final class BackupDeleteOperation implements ThrowingRunnable, SecureVault.Operation {
    public final ChatKeyHolder owner;

    public BackupDeleteOperation(ChatKeyHolder owner) {
        this.owner = owner;
    }

    /**
     * The server backup is deleted first. If that call throws, the stored key and local backup
     * state are kept.
     */
    @Override public void run() {
        ChatKeyHolder chatKeyHolder = owner;
        ChatEngine.Account account = chatKeyHolder.requireAccount();
        chatKeyHolder.session.api.call("DELETE", "/account/backup", null, Void.class);
        // A new instance serves as the store transaction; its perform() removes "backup-key".
        chatKeyHolder.vault.transaction(new BackupDeleteOperation(chatKeyHolder));
        AppHelpers.clearBackupState(chatKeyHolder.vault.applicationContext(), account.userId());
    }

    @Override public Object execute() {
        owner.vault.remove("backup-key"); return null;
    }
}
