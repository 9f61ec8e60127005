/*
 * Menu click handler that dispatches on a fixed action code, and every case returns true so the
 * click counts as handled. Codes 0 to 6 cast the target to a peer and pass it to the activity to
 * pick a photo, open the peer, show its identity, rename, block, delete or open a chat. Any other
 * code treats the target as a user id and removes that contact. The code must match the target's
 * type, since each case casts it.
 */
package app.jalrera.android;

import android.view.MenuItem;

import java.util.UUID;

public final class PeerMenuItemListener implements MenuItem.OnMenuItemClickListener
{

    public final int action;
    public final MainActivity activity;
    public final Object target;

    public PeerMenuItemListener(final MainActivity activity, final Object target, final int action) {
        this.action = action;
        this.activity = activity;
        this.target = target;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem menuItem) {
        switch (action) {
            case 0 -> {
                final MainActivity activity = this.activity;
                final ChatEngine.Peer peer = (ChatEngine.Peer) this.target;
                // Photo picking needs an active activity, a ready session, photo access and no
                // running photo sharing session. The message names the sharing case only when that
                // is the reason it stopped.
                if (!activity.active || activity.session == null || !activity.session.isReady() || !activity.photoAccess || PhotoSharingService.isActive()) {
                    activity.showMessage(PhotoSharingService.isActive() ? "A photo session is already active." : "Photo access is unavailable.");
                    return true;
                }
                // Stores the account's own id and the peer as the choice and clears its
                // confirmation before pickPhoto runs.
                activity.photoChoice = new MainActivity.PhotoChoice(activity.session.account.userId(), peer, null, 0);
                activity.photoChoiceConfirmed = false;
                activity.pickPhoto();
                return true;
            }
            case 1 -> {
                final MainActivity activity = this.activity;
                final ChatEngine.Peer peer = (ChatEngine.Peer) this.target;
                activity.openPeer(peer);
                return true;
            }
            case 2 -> {
                final MainActivity activity = this.activity;
                final ChatEngine.Peer peer = (ChatEngine.Peer) this.target;
                final DialogBuilder builder = new DialogBuilder(activity);
                builder.title = peer.name();
                // Shows the user id and the identity key in one message, separated by a colon and
                // a newline.
                builder.message = peer.userId() + ":\n" + peer.identityKey();
                builder.setPositiveButton("Close", null);
                activity.showDialog(new AlertDialogWrapper(builder));
                return true;
            }
            case 3 -> {
                final MainActivity activity = this.activity;
                final ChatEngine.Peer peer = (ChatEngine.Peer) this.target;
                activity.renamePeer(peer);
                return true;
            }
            case 4 -> {
                final MainActivity activity = this.activity;
                final ChatEngine.Peer peer = (ChatEngine.Peer) this.target;
                activity.blockPeer(peer);
                return true;
            }
            case 5 -> {
                final MainActivity activity = this.activity;
                final ChatEngine.Peer peer = (ChatEngine.Peer) this.target;
                activity.deletePeer(peer);
                return true;
            }
            case 6 -> {
                final MainActivity activity = this.activity;
                final ChatEngine.Peer peer = (ChatEngine.Peer) this.target;
                activity.openChat(null, peer.userId());
                return true;
            }
            default -> {
                final MainActivity activity = this.activity;
                // Default case: here the target is a UUID, not a peer.
                final UUID userId = (UUID) this.target;
                activity.removeContact(userId);
                return true;
            }
        }
    }
}
