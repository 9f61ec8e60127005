package app.jalrera.android;

import app.jalrera.crypto.SecureVault;

/**
 * Vault operation picked by kind. Kind 0 and any unknown kind both record the peer as a pending
 * identity change (kind 1 stores it), and execute always returns null.
 */
public final class AdminOperation implements SecureVault.Operation {
    public final AdminSync owner;
    public final ChatEngine.Peer peer;
    public final int kind;

    public AdminOperation(final AdminSync owner, final ChatEngine.Peer peer, final int kind) {
      this.kind = kind;
      this.owner = owner;
      this.peer = peer;
    }

    @Override
    public final Object execute() {
      switch (kind) {
        case 0: {
          final var peer = this.peer;
          owner.recordPendingChange(peer);
          break;
        }
        case 1: {
          var store = owner;
          var changedPeer = peer;
          // The change is keyed per user as "admin-changed/" plus the user id.
          store.save(changedPeer, "admin-changed/" + changedPeer.userId());
          break;
        }
        default: {
          final var peer = this.peer;
          owner.recordPendingChange(peer);
        }
      }
      return null;
    }
  }
