/*
 * Builds the whole screen in code: a title bar with an End button, a status line, and a content
 * frame that stacks a progress view, a three-column photo grid and a black full-size viewer, all
 * three starting hidden. onResume sets the resumed flag and posts a PhotoSessionTask. onPause
 * clears the flag and empties the main handler's queue. run() checks every 250 ms for a newly
 * found session state and redraws the viewer only when the photo state's revision has changed.
 * Back while the viewer is visible clears the selection in that shared photo state instead of
 * leaving the screen.
 */
package app.jalrera.android;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

/**
 * The requester's view of a contact's photos (extra "session": the session id): a grid of the
 * owner's photo ids with thumbnails, paged as it scrolls, and one photo full size with pinch zoom.
 * PhotoSyncPoller follows the session's state; run() follows the full-size photo.
 */
public final class RemotePhotosActivity extends Activity implements Runnable {
    /**
     * Incremented in onCreate and decremented in onDestroy, so it counts instances created and not
     * yet destroyed; being static, it covers every instance in the process.
     */
    public static int instanceCount;

    /**
     * Bound to the main looper, so run() and the posted tasks touch views on the UI thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    public UiFactory ui;
    /** The session's state once PhotoSyncPoller has found it (current); composer and state follow it. */
    public PhotoSessionState composer, state, current;
    public RemotePhotoState photoState;
    /**
     * shownPhotoRevision is the photo revision that run() last drew; -1 marks that nothing has
     * been drawn yet.
     */
    public long shownRevision = -1, shownPhotoRevision = -1;
    /**
     * Checked at the top of run(), so run() stops drawing and reposting once onPause has cleared
     * it.
     */
    public boolean resumed;
    public String shareId;
    public TextView statusView, photoStatus;
    public ProgressView progressView;
    public GridAdapter adapter;
    public GridView photoList;
    public FrameLayout viewer;
    public ZoomableImageView photoView;
    private final PhotoSyncPoller poller = new PhotoSyncPoller(this);

    /** A spinner with a line of text saying what is loading. */
    public static final class ProgressView extends LinearLayout {
        private final TextView label;

        public ProgressView(Context context) {
            super(context);
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            addView(new ProgressBar(context));
            label = new TextView(context);
            label.setTextColor(UiFactory.mutedColor);
            addView(label);
        }

        public void bind(String state) {
            // A null state shows as empty text rather than being passed to setText.
            label.setText(state == null ? "" : state);
        }
    }

    @Override
    protected void onCreate(Bundle saved) {
        super.onCreate(saved);
        instanceCount++;
        // Null when the intent carries no "session" extra.
        shareId = getIntent().getStringExtra("session");
        ui = new UiFactory(this);
        var root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(UiFactory.backgroundColor);
        ViewCompat.setOnApplyWindowInsetsListener(root, new GroupControlCleanup(root, 5));
        var bar = new LinearLayout(this);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        int pad = ui.dp(12);
        bar.setPadding(pad, pad, pad, pad);
        bar.addView(ui.text("Photos", 20, 700, UiFactory.textColor), new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        var end = ui.text("End", 16, 500, UiFactory.accentColor);
        end.setPadding(pad, pad, pad, pad);
        // The click only posts task kind 1 on the handler; nothing is ended inside the listener
        // itself.
        end.setOnClickListener(v -> handler.post(new PhotoSessionTask(this, 1)));
        bar.addView(end);
        root.addView(bar);
        statusView = ui.text("", 15, 400, UiFactory.mutedColor);
        statusView.setPadding(pad, 0, pad, pad);
        root.addView(statusView);
        var content = new FrameLayout(this);
        progressView = new ProgressView(this);
        progressView.setVisibility(View.GONE);
        content.addView(progressView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        adapter = new GridAdapter(this);
        photoList = new GridView(this);
        // Three columns stretched to share the width between them.
        photoList.setNumColumns(3);
        photoList.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        photoList.setHorizontalSpacing(ui.dp(2));
        photoList.setVerticalSpacing(ui.dp(2));
        photoList.setAdapter(adapter);
        // Scrolling near the end is what asks for further pages of photo ids.
        photoList.setOnScrollListener(new InfiniteScrollListener(this));
        photoList.setOnItemClickListener(new ItemClickDispatcher(this, 1));
        photoList.setVisibility(View.GONE);
        content.addView(photoList, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        viewer = new FrameLayout(this);
        viewer.setBackgroundColor(Color.BLACK);
        viewer.setVisibility(View.GONE);
        photoView = new ZoomableImageView(this);
        viewer.addView(photoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        photoStatus = ui.text("", 15, 400, Color.WHITE);
        // The status text is centred in white over the black viewer, on top of the image view.
        viewer.addView(photoStatus, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        content.addView(viewer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        // Height 0 with weight 1 gives the content frame all the height left below the bar and the
        // status line.
        root.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Posted on every resume because onPause removed everything queued on the handler, so
        // following the session has to start again.
        handler.post(new PhotoSessionTask(this, 0));
    }

    @Override
    protected void onPause() {
        resumed = false;
        // Removes every callback and message on this handler, including run()'s next 250 ms
        // repost.
        handler.removeCallbacksAndMessages(null);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        instanceCount--;
        super.onDestroy();
    }

    /** Starts following the session: PhotoSyncPoller and run() each repost themselves while resumed. */
    public void startSession() {
        poller.run();
        run();
    }

    /** Withdraws the session and closes this screen. */
    public void endSession() {
        // Reads current once, so the null check and the call use the same object.
        var shown = current;
        if (shown != null) PhotoSharingService.stopSharing(shown.share.request.self, shown.share.request.peer.userId());
        finish();
    }

    /** Shows the selected photo, or its loading status, whenever the photo state changes. */
    @Override
    public void run() {
        if (!resumed) return;
        var shown = current;
        // Identity comparison: a state is adopted only once, when a different object appears. The
        // grid is then refreshed to show its photos.
        if (shown != null && composer != shown) {
            composer = state = shown;
            photoState = shown.viewer;
            adapter.notifyDataSetChanged();
        }
        var photo = photoState;
        if (photo != null) {
            // Locks the photo state so that revision, selection, bitmap and status are read as one
            // consistent set.
            synchronized (photo) {
                // Example: a revision of 4 against a shownPhotoRevision of 4 draws nothing; when
                // it moves to 5, the viewer is redrawn once.
                if (photo.revision != shownPhotoRevision) {
                    shownPhotoRevision = photo.revision;
                    viewer.setVisibility(photo.selectedId == null ? View.GONE : View.VISIBLE);
                    photoView.setBitmap(photo.selectedId == null ? null : photo.photo);
                    // The status text shows only while no bitmap is set; once the photo arrives,
                    // the text is cleared.
                    photoStatus.setText(photo.photo == null ? photo.status : "");
                }
            }
        }
        // Reposts itself unconditionally; the chain ends only through the resumed check or onPause
        // clearing the queue.
        handler.postDelayed(this, 250L);
    }

    /** Back closes the full-size photo first. */
    @Override
    public void onBackPressed() {
        var photo = photoState;
        if (photo != null && viewer.getVisibility() == View.VISIBLE) {
            synchronized (photo) {
                // Clearing pendingId as well drops a request that has not been taken yet, not only
                // the photo already shown.
                photo.selectedId = null;
                photo.pendingId = null;
                photo.photo = null;
                // The revision bump makes the next run() see a null selectedId, so it hides the
                // viewer and clears the image.
                photo.revision++;
            }
            // Returns without calling super, so the activity stays open with the grid showing.
            return;
        }
        super.onBackPressed();
    }
}
