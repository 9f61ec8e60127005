/*
 * Runs one of three account actions chosen by kind and puts the outcome in the shared
 * AtomicReference, which the caller reads after run returns. Kind 0 records a new group inside a
 * vault transaction, registers it with the server, and keeps the reply only if the server echoes
 * the same id with the caller as owner. Kind 1 downloads the encrypted backup, opens it with the
 * recovery key, restores contacts and hands the key on, zeroing each byte buffer once it is done
 * with. Any other kind resolves the value through the session.
 */
package app.jalrera.android;

import app.jalrera.crypto.BackupCipher;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicReference;

public final class AccountTask implements ThrowingRunnable {
  public AccountTask(AtomicReference result, ChatSession session, String value, int kind) {
    this.kind = kind;
    this.result = result;
    this.session = session;
    this.value = value;
  }

  @Override
  public void run() throws ChatException, IOException, InterruptedException {
    switch (kind) {
      case 0 -> {
        var controller = session.groups;
        var identifier = GroupController.sanitizeName(value);
        var groupId = UUID.randomUUID();
        // The vault transaction runs before the server call, so if the call throws, result is
        // never set.
        controller.vault.transaction(new VaultTask(controller, groupId, identifier, 11));
        var snapshot =
            controller.session.api.call(
                "POST", "/groups", Map.of("id", groupId), GroupChat.Snapshot.class);
        // A null reply, a different id or a different owner all abort before the snapshot is
        // cached or applied, so a mismatched snapshot never reaches local state.
        if (snapshot == null
            || !groupId.equals(snapshot.id())
            || !controller.ownUserId().equals(snapshot.ownerId())) {
          throw new SecurityException("Group creation identity changed");
        }
        controller.cacheSnapshot(snapshot);
        controller.applySnapshot(snapshot);
        result.set(groupId);
      }
      case 1 -> {
        var keys = session.backup;
        var account = keys.currentAccount();
        var holder = keys.session;
        // The guard check runs before the key is parsed or anything is downloaded.
        holder.guard.check();
        byte[] recoveryKey;
        try {
          recoveryKey = BackupCipher.parseRecoveryKey(value);
        } catch (IllegalArgumentException invalid) {
          throw new ChatException("Enter the recovery key exactly as it was shown (52 letters and digits).");
        }
        AccountBackup.Result summary;
        try {
          byte[] encrypted;
          try {
            encrypted = holder.api.backupDownload();
          } catch (HttpException missing) {
            // A 404 means no backup is stored for the account; any other HTTP failure is rethrown
            // unchanged.
            if (missing.statusCode == 404) {
              throw new ChatException("No backup was found for this account.");
            }
            throw missing;
          }
          byte[] plaintext;
          try {
            plaintext = BackupCipher.open(recoveryKey, account.userId(), encrypted);
          } catch (GeneralSecurityException wrong) {
            throw new ChatException("That recovery key does not match this backup, or the backup is damaged.");
          } finally {
            // The encrypted bytes are zeroed whether decryption succeeded or threw.
            Arrays.fill(encrypted, (byte) 0);
          }
          AccountBackup.Snapshot snapshot;
          try {
            snapshot = BackupManager.parseSnapshot(account.userId(), plaintext);
          } finally {
            Arrays.fill(plaintext, (byte) 0);
          }
          summary = keys.restoreContacts(snapshot.contacts());
          // The key is added only after restoreContacts returns, so a failed restore does not
          // record it.
          holder.keyHolder.add(recoveryKey);
          AppHelpers.clearBackupState(holder.vault.applicationContext(), account.userId());
        } finally {
          // Runs on every path once the key has been parsed, including the missing-backup and
          // wrong-key exceptions.
          Arrays.fill(recoveryKey, (byte) 0);
        }
        result.set(summary);
      }
      default -> result.set(session.resolve(value));
    }
  }

  // 0 creates a group, 1 restores a backup, other values resolve a name
  public final int kind;
  public final AtomicReference result;
  public final ChatSession session;
  public final String value;
}
