package app.jalrera.android;

/** The recovery key of the account's contact backup, kept as "backup-key" while backup is on. */
public final class BackupKeyHolder {
    public final ChatSession session;
    public final AndroidVault vault;

    BackupKeyHolder(ChatSession session) {
        this.session = session;
        this.vault = session.vault;
    }

    public ChatEngine.Account requireAccount() {
        return session.blockList.currentAccount(true);
    }

    /** Keeps a 32-byte recovery key (a copy) as the backup key. */
    public void add(byte[] key) {
        if (key == null || key.length != 32) throw new IllegalArgumentException("Invalid recovery key");
        vault.transaction(new DeferredAction(15, this, key));
    }
}
