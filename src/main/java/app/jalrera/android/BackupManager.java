package app.jalrera.android;

import app.jalrera.crypto.BackupCipher;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The encrypted contact backup: the contact list sealed with the recovery key for upload, and the
 * restore of a downloaded one.
 */
public final class BackupManager {
    static final int MAX_CONTACTS = 10_000;
    public final ChatSession session;

    BackupManager(ChatSession session) {
        this.session = session;
    }

    public ChatEngine.Account currentAccount() {
        return session.blockList.currentAccount(true);
    }

    /** Reads a decrypted backup: version 1, at most 10,000 contacts, none of them the account itself. */
    static AccountBackup.Snapshot parseSnapshot(UUID userId, byte[] plaintext) {
        var snapshot = RelayApi.JSON.fromJson(new String(plaintext, StandardCharsets.UTF_8), AccountBackup.Snapshot.class);
        if (snapshot == null || snapshot.version() != 1 || snapshot.contacts() == null || snapshot.contacts().size() > MAX_CONTACTS
                || snapshot.contacts().stream().anyMatch(contact -> contact.userId() == null || userId.equals(contact.userId()))) {
            throw new SecurityException("The backup is damaged");
        }
        return snapshot;
    }

    /** Adds the backed-up contacts that are not stored; a contact whose key no longer loads stays unrestored. */
    public AccountBackup.Result restoreContacts(List<AccountBackup.Contact> contacts) {
        int restored = 0, present = 0, unrestored = 0;
        for (var contact : contacts) {
            if (session.hasUser(contact.userId())) {
                present++;
                continue;
            }
            try {
                session.vault.transaction(new PeerOperation(session, new ChatEngine.Peer(contact.userId(), contact.deviceId(),
                        contact.identityKey(), contact.nickname(), contact.handle(), contact.profileName()), 0));
                restored++;
            } catch (RuntimeException e) {
                unrestored++;
            }
        }
        return new AccountBackup.Result(restored, present, unrestored);
    }

    /** Seals the contact list with the recovery key; the uploader sends it with the account's token. */
    public BackupUploader createBackup() throws GeneralSecurityException {
        var account = currentAccount();
        byte[] key = session.vault.get("backup-key");
        if (key == null) throw new IllegalStateException("Turn on backup first");
        var contacts = new ArrayList<AccountBackup.Contact>();
        for (var peer : session.peers()) {
            contacts.add(new AccountBackup.Contact(peer.userId(), peer.deviceId(), peer.identityKey(), peer.handle(), peer.displayName(), peer.nickname()));
        }
        byte[] plain = RelayApi.JSON.toJson(new AccountBackup.Snapshot(1, System.currentTimeMillis(), contacts)).getBytes(StandardCharsets.UTF_8);
        try {
            return new BackupUploader(account.userId(), account.origin(), account.accessToken(), BackupCipher.seal(key, account.userId(), plain),
                    new RelayApiFactory());
        } finally {
            java.util.Arrays.fill(plain, (byte) 0);
            java.util.Arrays.fill(key, (byte) 0);
        }
    }
}
