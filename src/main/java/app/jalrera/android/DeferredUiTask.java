/*
 * Carries the result of a background step back to MainActivity and applies it there. The first
 * constructor sets mode 0 for a finished backup preparation, the second sets mode 1 for a message
 * lookup, and run() switches on mode. The payload, outcome and notifyUser fields are shared by
 * both modes and are cast back to the types each constructor stored, so mode and field contents
 * must match. Both branches first check that the session and request id are still the activity's
 * current ones.
 */
package app.jalrera.android;

import android.widget.Toast;

import java.util.UUID;

// UI-thread follow-up for work that finished in the background.
public final class DeferredUiTask implements Runnable
{
    public final int mode;
    public final MainActivity activity;
    public final ChatSession session;
    public final int requestId;
    public final Object payload;
    public final Object outcome;
    /**
     * In mode 1 this holds the found flag rather than a choice to notify.
     */
    public final boolean notifyUser;
    public DeferredUiTask(MainActivity activity, ChatSession session, int requestId, BackupUploader payload, Exception outcome, boolean notifyUser)
    {
        this.mode = 0;
        this.activity = activity;
        this.session = session;
        this.requestId = requestId;
        this.payload = payload;
        this.outcome = outcome;
        this.notifyUser = notifyUser;
    }

    public DeferredUiTask(MainActivity activity, ChatSession session, int requestId, boolean found, UUID messageId, ChatEngine.Peer peer)
    {
        this.mode = 1;
        this.activity = activity;
        this.session = session;
        this.requestId = requestId;
        this.notifyUser = found;
        this.payload = messageId;
        this.outcome = peer;
    }

    @Override
    public final void run()
    {
        switch (this.mode)
        {
            case 0:
            {
                MainActivity activity = this.activity;
                ChatSession session = this.session;
                int requestId = this.requestId;
                BackupUploader payload = (BackupUploader)this.payload;
                Exception outcome = (Exception)this.outcome;
                boolean notifyUser = this.notifyUser;
                // Cleared before the staleness check, so even a result for an old session or
                // request ends the in-progress state.
                activity.backupInProgress = false;
                // A stale result only releases its uploader.
                if (!activity.sessionActive || activity.session != session || requestId != activity.currentRequestId)
                {
                    // Closing the uploader here releases it, since this path never hands it to
                    // BackupService.
                    if (payload != null) payload.close();
                    break;
                }
                // Failures are shown only when notifyUser is set. A ChatException shows its own
                // message; other exceptions go to showError.
                if (outcome != null)
                {
                    if (notifyUser)
                    {
                        if (outcome instanceof ChatException) activity.showMessage(((ChatException)outcome).getMessage());
                        else activity.showError(outcome);
                    }
                }
                else
                {
                    try
                    {
                        BackupService.start(activity, payload);
                        if (notifyUser) Toast.makeText(activity, "Backup started. It continues in the background.", Toast.LENGTH_LONG).show();
                    }
                    catch (RuntimeException startFailure)
                    {
                        // A start failure is recorded for the account's user even when notifyUser
                        // is false; with no account nothing is recorded.
                        if (session.account != null) AppHelpers.markBackupFailed(activity, session.account.userId());
                        if (notifyUser) activity.showMessage("Backup could not start right now. Try again from Backup & restore.");
                    }
                }
                break;
            }
            default:
            {
                MainActivity activity = this.activity;
                ChatSession session = this.session;
                int requestId = this.requestId;
                boolean found = this.notifyUser;
                UUID messageId = (UUID)this.payload;
                ChatEngine.Peer peer = (ChatEngine.Peer)this.outcome;
                // A result whose session or request id is no longer current is dropped, with no
                // toast and no state change.
                if (activity.isCurrent(session, requestId))
                {
                    if (!found)
                    {
                        activity.contextMessageId = null;
                        activity.showToast("That message is no longer in this chat.");
                    }
                    else
                    {
                        // The id is stored before openConversation is called, so it is already set
                        // while that call runs.
                        activity.contextMessageId = messageId;
                        activity.openConversation(peer);
                    }
                }
                break;
            }
        }
    }
}
