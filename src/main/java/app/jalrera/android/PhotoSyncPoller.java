package app.jalrera.android;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Polls the active photo share and redraws the screen. It reschedules itself every 250 ms for as
 * long as the activity is resumed.
 */
public final class PhotoSyncPoller implements Runnable {
    public final RemotePhotosActivity activity;

    public PhotoSyncPoller(RemotePhotosActivity remotePhotosActivity) {
        this.activity = remotePhotosActivity;
    }

    @Override
    public final void run() {
        boolean z;
        List list;
        RemotePhotosActivity remotePhotosActivity = this.activity;
        // Returning here skips the repost, which ends the polling loop until something posts it
        // again.
        if (!remotePhotosActivity.resumed) {
            return;
        }
        String shareId = remotePhotosActivity.shareId;
        PhotoSessionState composerState = PhotoSharingService.active;
        // Only the active composer for this exact share id counts. Any other share is treated as
        // absent.
        if (composerState == null || !composerState.share.id.toString().equals(shareId)) {
            composerState = null;
        }
        if (composerState == null) {
            // While the service is still starting, the status text is left as it is.
            if (!PhotoSharingService.isStarting()) {
                remotePhotosActivity.statusView.setText("Photo access ended");
            }
        } else if (composerState.share.revoked) {
            remotePhotosActivity.finish();
        } else {
            remotePhotosActivity.current = composerState;
            // Losing access ends the session even though the share itself is still active.
            if (!PhotoSharingService.hasAccess(remotePhotosActivity)) {
                remotePhotosActivity.endSession();
            } else if (remotePhotosActivity.shownRevision != composerState.revision) {
                remotePhotosActivity.shownRevision = composerState.revision;
                remotePhotosActivity.statusView.setText(composerState.statusMessage);
                // 8 is View.GONE and 0 is View.VISIBLE. An empty status message hides the view.
                remotePhotosActivity.statusView.setVisibility(composerState.statusMessage.isEmpty() ? 8 : 0);
                if (composerState.hidden) {
                    remotePhotosActivity.progressView.bind(null);
                    GridAdapter albumPhotoAdapter = remotePhotosActivity.adapter;
                    albumPhotoAdapter.data = Collections.EMPTY_LIST;
                    albumPhotoAdapter.notifyDataSetChanged();
                    remotePhotosActivity.photoList.setVisibility(8);
                    remotePhotosActivity.progressView.setVisibility(8);
                } else {
                    long pendingUploads;
                    // pendingUploads is read under the composer lock.
                    synchronized (composerState) {
                        pendingUploads = composerState.pendingUploads;
                    }
                    if (pendingUploads > 0) {
                        z = true;
                    } else {
                        z = false;
                    }
                    remotePhotosActivity.photoList.setVisibility(z ? 8 : 0);
                    remotePhotosActivity.progressView.setVisibility(z ? 0 : 8);
                    if (z) {
                        remotePhotosActivity.progressView.bind(composerState.uploadState);
                    } else {
                        remotePhotosActivity.progressView.bind(null);
                        GridAdapter albumPhotoAdapter = remotePhotosActivity.adapter;
                        // The photos are copied under their own lock into an unmodifiable list, so
                        // the adapter never sees later changes. A null photo throws.
                        synchronized (composerState.photos) {
                            Collection photos = composerState.photos;
                            ArrayList<Object> copy = new ArrayList<>(photos.size());
                            for (Object photo : photos) {
                                Objects.requireNonNull(photo);
                                copy.add(photo);
                            }
                            list = Collections.unmodifiableList(copy);
                        }
                        albumPhotoAdapter.data = list;
                        remotePhotosActivity.adapter.notifyDataSetChanged();
                    }
                }
            }
        }
        // Every path past the resumed check reposts, including the revoked and no-access paths.
        this.activity.handler.postDelayed(this, 250L);
    }
}
