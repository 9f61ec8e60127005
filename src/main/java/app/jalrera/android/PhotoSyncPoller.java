/*
 * Polls the photo-sharing service every 250 ms and mirrors its active session into a
 * RemotePhotosActivity. Each pass checks that the active session belongs to the activity's
 * shareId. It then finishes the activity if the share was revoked, ends the session if access is
 * gone, or redraws the status, upload progress or photo grid when the session's revision differs
 * from the one last shown. The loop reposts itself on the activity's handler and stops only when a
 * pass finds the activity not resumed.
 */
package app.jalrera.android;

import android.view.View;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

public final class PhotoSyncPoller implements Runnable {
    public final RemotePhotosActivity activity;

    public PhotoSyncPoller(RemotePhotosActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        boolean uploading;
        List snapshot;
        RemotePhotosActivity activity = this.activity;
        // Returning before the repost ends the loop, so the poller has to be posted again for
        // updates to resume.
        if (!activity.resumed) {
            return;
        }
        String shareId = activity.shareId;
        PhotoSessionState sessionState = PhotoSharingService.active;
        // A session for a different share counts as no session at all.
        if (sessionState == null || !sessionState.share.id.toString().equals(shareId)) {
            sessionState = null;
        }
        if (sessionState == null) {
            // While a session is still starting, the status text is left as it is instead of
            // showing the ended message.
            if (!PhotoSharingService.isStarting()) {
                activity.statusView.setText("Photo access ended");
            }
        } else if (sessionState.share.revoked) {
            activity.finish();
        } else {
            activity.current = sessionState;
            if (!PhotoSharingService.hasAccess(activity)) {
                activity.endSession();
            } else if (activity.shownRevision != sessionState.revision) {
                activity.shownRevision = sessionState.revision;
                activity.statusView.setText(sessionState.statusMessage);
                // An empty status message hides the view.
                activity.statusView.setVisibility(sessionState.statusMessage.isEmpty() ? View.GONE : View.VISIBLE);
                if (sessionState.hidden) {
                    activity.progressView.bind(null);
                    GridAdapter adapter = activity.adapter;
                    adapter.data = Collections.EMPTY_LIST;
                    adapter.notifyDataSetChanged();
                    activity.photoList.setVisibility(View.GONE);
                    activity.progressView.setVisibility(View.GONE);
                } else {
                    long pendingUploads;
                    // Read while holding the session's monitor, so the value is only seen
                    // consistently if writers hold the same lock.
                    synchronized (sessionState) {
                        pendingUploads = sessionState.pendingUploads;
                    }
                    if (pendingUploads > 0) {
                        uploading = true;
                    } else {
                        uploading = false;
                    }
                    activity.photoList.setVisibility(uploading ? View.GONE : View.VISIBLE);
                    activity.progressView.setVisibility(uploading ? View.VISIBLE : View.GONE);
                    if (uploading) {
                        activity.progressView.bind(sessionState.uploadState);
                    } else {
                        activity.progressView.bind(null);
                        GridAdapter adapter = activity.adapter;
                        // Copies the photos while holding their lock, so the adapter gets an
                        // unmodifiable snapshot that later changes to the shared collection do not
                        // reach; a null photo throws here.
                        synchronized (sessionState.photos) {
                            Collection photos = sessionState.photos;
                            ArrayList<Object> copy = new ArrayList<>(photos.size());
                            for (Object photo : photos) {
                                Objects.requireNonNull(photo);
                                copy.add(photo);
                            }
                            snapshot = Collections.unmodifiableList(copy);
                        }
                        adapter.data = snapshot;
                        activity.adapter.notifyDataSetChanged();
                    }
                }
            }
        }
        // Reached after every pass that got past the resumed check, including one where the
        // activity was finished for a revoked share.
        this.activity.handler.postDelayed(this, 250L);
    }
}
