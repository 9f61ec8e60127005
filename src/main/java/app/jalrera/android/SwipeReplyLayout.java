package app.jalrera.android;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

/** A wrapping LinearLayout whose content slides right under a horizontal swipe, drawing a reply icon
 *  on a fading circle in the revealed strip. On release the content springs back, and [onReply] runs
 *  if the drag reached the threshold. */
public final class SwipeReplyLayout extends LinearLayout {

    public final LinearLayout content;
    public final Runnable onReply;

    /**
     * Sizes in pixels from density-independent units; at density 3 the threshold is 144px and the
     * drag cap 192px.
     */
    public final float replyThreshold, maxDrag, circleInset, circleSize;
    public final int touchSlop;

    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Drawable replyIcon;

    // Posted on touch down with the OS long-press timeout; cancelled once a move is decided,
    // on a second finger, on release and on detach.
    public final SwipeReplyTask longPressTask = new SwipeReplyTask(this, 0);

    // Gesture states: idle, undecided, right swipe, left swipe (claimed, no reply),
    // long press (claimed), and left to the content.
    static final int STATE_IDLE = 1, STATE_UNKNOWN = 2, STATE_SWIPE = 3, STATE_CANCEL = 4, STATE_LONGPRESS = 5, STATE_DONE = 6;
    /**
     * Only beginTouch moves this out of idle; endTouch always returns it to idle.
     */
    public int gestureState = STATE_IDLE;
    public float downX, downY;
    public float dragOffset;
    public boolean thresholdReached;

    public SwipeReplyLayout(MainActivity activity, LinearLayout content, DeferredChatTask onReply) {
        super(activity);
        this.content = content;
        this.onReply = onReply;
        float density = activity.getResources().getDisplayMetrics().density;
        this.replyThreshold = 48f * density;
        this.maxDrag = 64f * density;
        this.circleInset = 30f * density;
        this.circleSize = 34f * density;
        this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        paint.setColor(UiFactory.circleColor);
        replyIcon = activity.getDrawable(R.drawable.ic_reply).mutate();
        replyIcon.setTint(UiFactory.iconColor);
        setOrientation(HORIZONTAL);
        // Let the translated content and the reply icon draw outside the bounds and padding.
        setClipChildren(false);
        setClipToPadding(false);
        setWillNotDraw(false);
        setSaveEnabled(false);
    }

    /**
     * Runs on ACTION_DOWN from both intercept and onTouchEvent, so each touch starts from a clean
     * state.
     */
    public final void beginTouch(MotionEvent e) {
        removeCallbacks(longPressTask);
        downX = e.getRawX();
        downY = e.getRawY();
        dragOffset = 0f;
        thresholdReached = false;
        gestureState = STATE_UNKNOWN;
        // Stops a running spring-back so it cannot fight the new drag.
        content.animate().cancel();
        postDelayed(longPressTask, ViewConfiguration.getLongPressTimeout());
    }

    /**
     * Example in dp: raw 80 gives 48 + 32 × 0.3 = 57.6; the 64 cap is reached near raw 101.3. A
     * negative raw gives 0.
     */
    public final void applyDrag(float raw) {
        // Rubber-band past the commit threshold, capped at maxDrag.
        float offset = raw <= 0f ? 0f : raw <= replyThreshold ? raw
            : replyThreshold + (raw - replyThreshold) * 0.30f;
        dragOffset = Math.min(maxDrag, offset);
        content.setTranslationX(dragOffset);
        boolean reached = dragOffset >= replyThreshold;
        // Vibrates only when the threshold is crossed. Falling back below it and crossing again
        // vibrates again.
        if (reached && !thresholdReached) performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        thresholdReached = reached;
        invalidate();
    }

    public final void endTouch(MotionEvent e) {
        removeCallbacks(longPressTask);
        boolean swiping = gestureState == STATE_SWIPE;
        // Computed before the state is reset. A cancelled stream never replies.
        boolean fire = swiping && e.getActionMasked() == MotionEvent.ACTION_UP && dragOffset >= replyThreshold;
        gestureState = STATE_IDLE;
        if (!swiping) {
            // Not a right swipe: nothing to settle.
            return;
        }
        // onDraw reads the content's translation, so the icon fades out with the spring-back.
        dragOffset = 0f;
        thresholdReached = false;
        content.animate().translationX(0f).setDuration(170L).setInterpolator(new DecelerateInterpolator())
            .setUpdateListener(new AnimationUpdateDispatcher(this, 2))
            .withEndAction(new SwipeReplyTask(this, 1))
            .start();
        // onReply is non-null here, because a null onReply never reaches the swipe state.
        if (fire) onReply.run();
    }

    public final void handleMove(MotionEvent e) {
        float dx = e.getRawX() - downX;
        float dy = e.getRawY() - downY;
        if (gestureState == STATE_SWIPE) {
            applyDrag(dx);
            return;
        }
        if (gestureState == STATE_UNKNOWN) {
            // Example: with an 8px slop, a move of 5px right and 7px down still waits.
            if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) return; // no decision yet
            removeCallbacks(longPressTask);
            // Only a mostly horizontal stroke is claimed; anything else is left to the content.
            if (!(Math.abs(dx) > Math.abs(dy) * 1.5f) || onReply == null) {
                gestureState = STATE_DONE;
                return;
            }
            // A left stroke is claimed so the content cannot act on it, but it never moves
            // anything.
            gestureState = dx > 0f ? STATE_SWIPE : STATE_CANCEL;
            // Keeps ancestors such as a scrolling list from taking the rest of the stream.
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
            setPressed(false);
            if (gestureState == STATE_SWIPE) applyDrag(dx); // consume the opening motion immediately
        }
    }

    @Override public final void onDetachedFromWindow() {
        removeCallbacks(longPressTask); // pending timeouts must not keep a dead view hostage
        content.animate().cancel(); // stop any running spring-back
        super.onDetachedFromWindow();
    }

    @Override public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float dx = content.getTranslationX();
        // Skips drawing at sub-pixel offsets.
        if (dx <= 0.5f) return;
        // Example: a 24dp drag gives progress 0.5, radius 34 × 0.775 / 2 ≈ 13.2dp and alpha 128.
        float progress = Math.min(1f, dx / replyThreshold);
        // The circle grows from 55% to full size as the drag nears the threshold.
        float r = circleSize * (0.55f + 0.45f * progress) / 2f;
        // The circle's centre trails the content's left edge by circleInset.
        float cx = content.getLeft() + dx - circleInset;
        float cy = content.getTop() + content.getHeight() / 2f;
        paint.setAlpha(Math.round(progress * 255f));
        canvas.drawCircle(cx, cy, r, paint);
        int iconHalf = Math.round(r * 0.52f);
        replyIcon.setBounds(Math.round(cx) - iconHalf, Math.round(cy) - iconHalf, Math.round(cx) + iconHalf, Math.round(cy) + iconHalf);
        replyIcon.setAlpha(Math.round(progress * 255f));
        replyIcon.draw(canvas);
    }

    @Override public final boolean onInterceptTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            beginTouch(e);
        } else if (action == MotionEvent.ACTION_MOVE) {
            handleMove(e);
            // Returning true steals the stream. The children get ACTION_CANCEL and later events go
            // to onTouchEvent.
            return gestureState == STATE_SWIPE || gestureState == STATE_CANCEL || gestureState == STATE_LONGPRESS;
        } else if (action == MotionEvent.ACTION_POINTER_DOWN) {
            // A second finger leaves the gesture to the content.
            if (gestureState == STATE_UNKNOWN) { removeCallbacks(longPressTask); gestureState = STATE_DONE; }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Read before endTouch resets the state.
            boolean swallow = gestureState == STATE_LONGPRESS; // a claimed long press keeps its release
            endTouch(e);
            return swallow;
        }
        return false;
    }

    /**
     * Consumes every event so the layout keeps the stream when no child takes it.
     */
    @Override public final boolean onTouchEvent(MotionEvent e) {
        int action = e.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            beginTouch(e);
            return true;
        }
        if (action == MotionEvent.ACTION_MOVE) {
            handleMove(e);
            return true;
        }
        if (action == MotionEvent.ACTION_POINTER_DOWN) {
            if (gestureState == STATE_UNKNOWN) { removeCallbacks(longPressTask); gestureState = STATE_DONE; }
            return true;
        }
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            endTouch(e);
            return true;
        }
        return true;
    }
}
