/*
 * Runs contact changes for one peer against a ChatSession. execute() is the SecureVault.Operation
 * side: mode 0 registers, verifies and stores the contact, and other modes erase it; it is handed
 * to vault.transaction, as the default branch of run() does. run() is the ThrowingRunnable side
 * and switches on modes 2 to 5 plus a default that re-adds a contact after checking its identity.
 * Modes 0 and 1 given to run() therefore also take the re-add path.
 */
package app.jalrera.android;

import app.jalrera.crypto.SecureVault;

import java.io.IOException;
import java.util.Base64;

// Short background operation executed through SecureVault's lambda interface.
public final class PeerOperation implements SecureVault.Operation, ThrowingRunnable
{
    public final ChatSession session;
    public final int mode;
    public final ChatEngine.Peer peer;
    public PeerOperation(ChatSession session, ChatEngine.Peer peer, int mode)
    {
        this.mode = mode;
        this.session = session;
        this.peer = peer;
    }

    // Mode 0 registers the contact's key; any other mode forgets the contact.
    @Override public Object execute()
    {
        int mode = this.mode;
        ChatSession session = this.session;
        ChatEngine.Peer peer = this.peer;

        switch (mode)
        {
        case 0:
            session.adminSync.register(peer);
            // The stored identity key is Base64; a malformed value makes the decoder throw
            // IllegalArgumentException before the contact is saved.
            session.signal.verifyPeer(peer.userId(),
                Base64.getDecoder().decode(peer.identityKey()));
            session.save(peer, "contact/" + peer.userId());
            // Keep an existing warning for this peer.
            if (!session.getPeerWarning(peer).isEmpty())
                session.setPeerWarning(peer, session.getPeerWarning(peer));
            return null;
        default:
            // Removes the per-peer vault keys under contact, contact-name, muted, pinned and
            // unread-mark, each suffixed with the user id.
            session.profilePhotos.forget(peer);
            session.signal.forgetPeer(peer.userId());
            session.vault.remove("contact/" + peer.userId());
            session.vault.remove("contact-name/" + peer.userId());
            session.vault.remove("muted/" + peer.userId());
            session.vault.remove("pinned/" + peer.userId());
            session.vault.remove("unread-mark/" + peer.userId());
            session.adminSync.forget(peer.userId());
            return null;
        }
    }

    @Override public void run() throws IOException
    {
        int mode = this.mode;
        ChatSession session = this.session;
        ChatEngine.Peer peer = this.peer;

        switch (mode)
        {
        case 2:
            session.setPeerWarning(peer, "");
            break;
        case 3:
        {
            BlockList blockList = session.blockList;
            ChatEngine.Account account = blockList.currentAccount(true);
            BlockList.checkNotSelf(peer.userId(), account.userId());
            // An already blocked peer passes even when the list holds 512 ids, so repeating a
            // block never hits the cap; a new block at 512 throws.
            if (!blockList.isBlocked(peer.userId()) && blockList.blockedIds().size() >= 512)
                throw new IllegalStateException("The blocked account list is full");
            PhotoSharingService.stopSharing(account.userId(), peer.userId());
            // Force the next read to fetch the list again.
            blockList.fetched = false;
            blockList.fetchedAt = 0L;
            blockList.session.api.call("PUT", "/account/blocks/" + peer.userId(), null, Void.class);
            // The list is reloaded only after the PUT returns, and the local transaction and
            // onPeerBlocked follow after that.
            blockList.reload(account);
            blockList.vault.transaction(new DeferredAction(0, blockList, peer));
            blockList.session.onPeerBlocked(peer.userId());
            break;
        }
        case 4:
            session.deleteHistory(peer.userId());
            break;
        case 5:
            session.blockList.unblock(peer.userId());
            session.adminSync.forget(peer.userId());
            break;
        default:
            session.blockList.load();
            session.blockList.unblock(peer.userId());
            ChatEngine.Peer current = session.resolve(peer.username());
            // Re-resolve by username and refuse if the identity no longer matches.
            if (!current.userId().equals(peer.userId())
                || !current.deviceId().equals(peer.deviceId())
                || !current.identityKey().equals(peer.identityKey()))
                throw new SecurityException("Contact identity changed; verify it again");
            // The freshly resolved peer, not the stored one, is passed to mode 0, and its save
            // runs inside a vault transaction.
            session.vault.transaction(new PeerOperation(session, current, 0));
            break;
        }
    }
}
