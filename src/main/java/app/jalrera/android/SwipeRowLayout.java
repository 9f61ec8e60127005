/*
 * Wraps a content row above two action panels and moves it sideways with touch: a positive offset
 * reveals the leading actions on the left, a negative one the trailing actions on the right.
 * onInterceptTouchEvent and onTouchEvent run a small state machine; handleMove decides whether a
 * move is a horizontal swipe, dragBy follows the finger, and finishDrag asks settleOffset for a
 * resting edge that settleTo animates to. The shared SwipeSlot tracks which row is open and which
 * takes the gesture, closes another open row when a new gesture starts, and lets a rebuilt row
 * with the same id reopen on the same side.
 */
package app.jalrera.android;

import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.RippleDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Iterator;
import java.util.List;
import java.util.UUID;

// Row that reveals action buttons when dragged horizontally.
public final class SwipeRowLayout extends FrameLayout
{
    public final LinearLayout content;
    public final LinearLayout leftActions;
    public final LinearLayout rightActions;
    /**
     * Shared with other rows: current is the open row, next the row handling the latest gesture,
     * rowId and direction the remembered open side, and finished, when set, blocks new swipes.
     */
    public final SwipeSlot swipeState;
    public final int touchSlop;
    /**
     * Panel widths are the action count times the action width, e.g. 2 actions at density 2 give 2
     * × 152 = 304 px.
     */
    public final float leftExtent;
    public final float rightExtent;
    /**
     * Maximum overshoot past an open edge in pixels, also the width of the colored strip at each
     * panel's outer end.
     */
    public final float rubberBand;
    public final float flingVelocity;
    public final Object rowId;
    /**
     * Offset at ACTION_DOWN; drags add the total raw x distance since then to it.
     */
    public float startOffset;
    public float downX;
    public float downY;
    public float offset;
    // 1 idle, 2 dragging, 3 touch on an open row, 4 consumed, 5 not a swipe.
    public int state = 1;
    /**
     * Whether the last position was past a settle threshold, so haptic feedback fires once on
     * entry, not on every move.
     */
    public boolean hapticTriggered;
    public VelocityTracker velocityTracker;
    public ValueAnimator animator;

    public SwipeRowLayout(MainActivity activity, UiFactory ui, LinearLayout row, List leading, List trailing, SwipeSlot swipeState, UUID rowId)
    {
        super(activity);
        this.content = row;
        this.swipeState = swipeState;
        this.rowId = rowId;
        float density = activity.getResources().getDisplayMetrics().density;
        int actionWidth = Math.round(76f * density);
        this.leftExtent = leading.size() * actionWidth;
        this.rightExtent = trailing.size() * actionWidth;
        this.rubberBand = 24f * density;
        this.flingVelocity = 600f * density;
        this.touchSlop = ViewConfiguration.get(activity).getScaledTouchSlop();
        this.leftActions = buildActionPanel(ui, leading, actionWidth, false);
        this.rightActions = buildActionPanel(ui, trailing, actionWidth, true);
        // Each panel is wider than its buttons by rubberBand so the overshoot area is filled.
        addView(leftActions, new FrameLayout.LayoutParams(Math.round(leftExtent + rubberBand), FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT));
        addView(rightActions, new FrameLayout.LayoutParams(Math.round(rightExtent + rubberBand), FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT));
        addView(row, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        setSaveEnabled(false);
        setFilterTouchesWhenObscured(true);
        // Restore the open state remembered for this row id.
        int pendingDirection = 0;
        if (swipeState.rowId != null && swipeState.rowId.equals(rowId))
        {
            swipeState.started = true;
            pendingDirection = swipeState.direction;
        }
        // A remembered side opens only if that side has actions; otherwise the row starts closed.
        if (pendingDirection == 1 && leftExtent > 0f)
        {
            SwipeSlot.replace(swipeState, this, rowId, 1);
            applyOffset(leftExtent);
        }
        else if (pendingDirection == -1 && rightExtent > 0f)
        {
            SwipeSlot.replace(swipeState, this, rowId, -1);
            applyOffset(-rightExtent);
        }
        else applyOffset(0f);
    }

    // The edge a fast swipe leaves open, or 0 = spring closed. Velocity and
    // direction win over the drag position; only a slow release falls back to
    // the half-width threshold.
    public static float settleOffset(float offset, float velocity, float left, float right,
        float flingVelocity)
    {
        // With left 304, right 0 and flingVelocity 1200: velocity 1500 at offset 50 gives 304; a
        // rightward fling from a negative offset gives 0, closing the right side instead of
        // jumping left.
        if (velocity > flingVelocity)
            return offset < 0f || left <= 0f ? 0f : left;
        if (velocity < -flingVelocity)
            return offset <= 0f && right > 0f ? -right : 0f;
        // Slow release with left 304: offset 160 passes half and opens, offset 100 closes.
        if (left > 0f && offset > left / 2f) return left;
        if (right > 0f && offset < -right / 2f) return -right;
        return 0f;
    }

    public final LinearLayout buildActionPanel(UiFactory ui, List actions, int actionWidth, boolean right)
    {
        LinearLayout panel = new LinearLayout(getContext());
        panel.setOrientation(LinearLayout.HORIZONTAL);
        // Fixed left-to-right so right-to-left locales do not flip the order and move the strip
        // off the outer edge.
        panel.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        panel.setVisibility(View.INVISIBLE);
        View extension = new FrameLayout(getContext());
        // The strip sits first on the right panel and last on the left one, so it takes the color
        // of the action next to it; an empty action list makes this get call throw.
        SwipeActions.Action outermost = (SwipeActions.Action)actions.get(right ? 0 : actions.size() - 1);
        extension.setBackgroundColor(outermost.color());
        LinearLayout.LayoutParams extensionParams = new LinearLayout.LayoutParams(
            Math.round(rubberBand), LinearLayout.LayoutParams.MATCH_PARENT);
        if (right) panel.addView(extension, extensionParams);
        Iterator iterator = actions.iterator();
        while (iterator.hasNext())
        {
            SwipeActions.Action action = (SwipeActions.Action)iterator.next();
            LinearLayout button = new LinearLayout(getContext());
            button.setOrientation(LinearLayout.VERTICAL);
            button.setGravity(Gravity.CENTER);
            button.setPadding(ui.dp(4), 0, ui.dp(4), 0);
            button.setBackground(new RippleDrawable(
                ColorStateList.valueOf(0x33FFFFFF),
                new ColorDrawable(action.color()), null));
            button.addView(ui.icon(action.icon(), 20, Color.WHITE));
            TextView label = ui.label(action.label(), 11, 700, Color.WHITE);
            label.setGravity(Gravity.CENTER);
            label.setMaxLines(2);
            label.setEllipsize(TextUtils.TruncateAt.END);
            label.setPadding(0, ui.dp(5), 0, 0);
            // The label is hidden from accessibility because the button carries the same text as
            // its content description.
            label.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            button.addView(label, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            button.setContentDescription(action.label());
            button.setClickable(true);
            button.setFocusable(true);
            button.setFilterTouchesWhenObscured(true);
            button.setSaveEnabled(false);
            button.setOnClickListener(new ActionClickListener(this, action, 1));
            panel.addView(button, new LinearLayout.LayoutParams(actionWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        if (!right) panel.addView(extension, extensionParams);
        return panel;
    }

    public final void applyOffset(float offset)
    {
        this.offset = offset;
        content.setTranslationX(offset);
        leftActions.setVisibility(offset > 0f ? View.VISIBLE : View.INVISIBLE);
        rightActions.setVisibility(offset < 0f ? View.VISIBLE : View.INVISIBLE);
        // The left panel trails the content edge: with leftExtent 304 and offset 100 it sits at
        // -204, reaching 0 when fully open and staying there during overshoot.
        leftActions.setTranslationX(Math.min(0f, offset - leftExtent));
        rightActions.setTranslationX(Math.max(0f, offset + rightExtent));
    }

    public final void dragBy(float delta)
    {
        float next = startOffset + delta;
        // Past either edge the row follows the finger with resistance.
        if (next > leftExtent)
        {
            float extra = next - leftExtent;
            // With leftExtent 304 and rubberBand 48, a raw 404 adds 30 for 334; a raw 504 would
            // add 60 but is capped at 352.
            next = leftExtent + Math.min(rubberBand, extra * 0.3f);
        }
        else if (next < -rightExtent)
        {
            float extra = -rightExtent - next;
            next = -rightExtent - Math.min(rubberBand, extra * 0.3f);
        }
        // Velocity 0 makes settleOffset a pure position test, so this is true once past half an
        // open width.
        boolean crossed = settleOffset(next, 0f, leftExtent, rightExtent,
            flingVelocity) != 0f;
        if (crossed && !hapticTriggered)
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        hapticTriggered = crossed;
        applyOffset(next);
    }

    public final void settleTo(float target)
    {
        if (animator != null)
        {
            animator.cancel();
            animator = null;
        }
        SwipeSlot pending = swipeState;
        if (target > 0f) SwipeSlot.replace(pending, this, rowId, 1);
        else if (target < 0f) SwipeSlot.replace(pending, this, rowId, -1);
        else if (pending.current == this)
        {
            // Reached only when closing and this row owns the slot, so another row's remembered
            // state is left alone.
            pending.current = null;
            pending.rowId = null;
            pending.direction = 0;
        }
        // Already at the target: no animation, but visibility and panel positions are still
        // refreshed.
        if (offset == target)
        {
            applyOffset(target);
            return;
        }
        float open = Math.max(1f, Math.max(leftExtent, rightExtent));
        animator = ValueAnimator.ofFloat(offset, target);
        // 120 ms plus up to 100 ms by distance: moving 152 of 304 px takes 170 ms, and a
        // full-width move takes 220 ms; open is at least 1, so a row without actions never divides
        // by zero.
        animator.setDuration(Math.round(120f + Math.min(1f,
            Math.abs(target - offset) / open) * 100f));
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new AnimationUpdateDispatcher(this, 1));
        animator.start();
    }

    public final void finishDrag(MotionEvent ev)
    {
        int activeState = state;
        state = 1;
        SwipeSlot pending = swipeState;
        if (pending.next == this) pending.next = null;
        boolean released = ev.getActionMasked() == MotionEvent.ACTION_UP;
        float velocity = 0f;
        if (velocityTracker != null)
        {
            velocityTracker.addMovement(ev);
            velocityTracker.computeCurrentVelocity(1000);
            velocity = velocityTracker.getXVelocity();
        }
        if (velocityTracker != null)
        {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        // A drag settles through settleOffset, using velocity only on a real lift; a touch on an
        // open row (state 3) closes it only on ACTION_UP, and a cancel leaves it as is.
        if (activeState == 2) settleTo(settleOffset(offset, released ? velocity : 0f,
            leftExtent, rightExtent, flingVelocity));
        else if (activeState == 3 && released) settleTo(0f);
    }

    public final void handleMove(MotionEvent ev)
    {
        float dx = ev.getRawX() - downX;
        float dy = ev.getRawY() - downY;
        // Small movements are not intent yet; this keeps taps easy to open.
        if (Math.abs(dx) < touchSlop && Math.abs(dy) < touchSlop) return;
        if (swipeState.finished)
        {
            // Swipes are blocked: a horizontal move is consumed, anything else is ignored.
            state = Math.abs(dx) > Math.abs(dy) * 1.5f ? 4 : 5;
            return;
        }
        // A move counts as horizontal when dx exceeds 1.5 × dy: dx 30, dy 15 passes (30 > 22.5),
        // while dx 30, dy 25 does not.
        if (Math.abs(dx) > Math.abs(dy) * 1.5f)
        {
            state = 2;
            if (swipeState.current != null && swipeState.current != this) swipeState.cancel();
            // Keep the parent from intercepting once this is a horizontal swipe.
            if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
            // The drag includes the slop distance already travelled, so the row catches up to the
            // finger at once.
            dragBy(dx);
        }
        else state = 5;
    }

    @Override public final boolean onInterceptTouchEvent(MotionEvent ev)
    {
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                if (velocityTracker != null)
                {
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                // Each gesture gets a fresh tracker, recycling any left from an earlier one.
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);
                if (animator != null)
                {
                    animator.cancel();
                    animator = null;
                }
                downX = ev.getRawX();
                downY = ev.getRawY();
                startOffset = offset;
                // Seeded from the starting position, so a drag that begins on an open row does not
                // give feedback at once.
                hapticTriggered = settleOffset(offset, 0f, leftExtent, rightExtent,
                    flingVelocity) != 0f;
                state = 1;
                // Marks this row as taking the gesture; finishDrag and detaching clear it.
                swipeState.next = this;
                // Another open row is closed first and this gesture is consumed.
                if (swipeState.current != null && swipeState.current != this)
                {
                    swipeState.cancel();
                    state = 4;
                    return true;
                }
                // A touch on the shifted content of an open row is taken over; touches on the
                // revealed buttons fall outside this range and reach them.
                if (offset != 0f && ev.getX() >= offset && ev.getX() <= offset + getWidth())
                {
                    state = 3;
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);
                if (state == 1) handleMove(ev);
                // Returning true for a drag or a consumed gesture moves the remaining events to
                // onTouchEvent, and children get ACTION_CANCEL.
                return state == 2 || state == 4;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishDrag(ev);
                return false;
            case MotionEvent.ACTION_POINTER_DOWN:
                // A second finger before any intent is decided ends swipe detection for this
                // gesture.
                if (state == 1) state = 5;
                return false;
            default: return false;
        }
    }

    @Override public final boolean onTouchEvent(MotionEvent ev)
    {
        switch (ev.getActionMasked())
        {
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker == null) velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);
                // A drag follows the finger; idle or open-row touches still go through handleMove,
                // so a touch on an open row can turn into a drag.
                if (state == 2) dragBy(ev.getRawX() - downX);
                else if (state == 1 || state == 3) handleMove(ev);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                finishDrag(ev);
                return true;
            default: return true;
        }
    }

    @Override public final void onDetachedFromWindow()
    {
        if (animator != null)
        {
            animator.cancel();
            animator = null;
        }
        if (velocityTracker != null)
        {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        // The shared slot stops referring to this row once it leaves the window.
        if (swipeState.next == this) swipeState.next = null;
        if (swipeState.current == this) swipeState.current = null;
        super.onDetachedFromWindow();
    }
}
