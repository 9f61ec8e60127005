package app.jalrera.android;

import android.graphics.Rect;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

// Kind 0 dismisses the popup. Any other kind lays out the reaction row, the bubble
// copy and the action list with translations once the root is attached, clamped to
// the insets, and then animates them in.
public final class PopupLayoutRunnable implements Runnable {

    private final int kind;
    private final MessageActionsDialog popup;

    public PopupLayoutRunnable(MessageActionsDialog popup, int kind) {
        this.kind = kind;
        this.popup = popup;
    }

    @Override public void run() {
        if (kind != 0) {
            MessageActionsDialog s = popup;
            boolean right = s.cancelable;
            View list = s.actionList;
            Rect bubble = s.bounds;
            UiFactory ui = s.owner;
            View bar = s.content;
            View menu = s.scroller;
            LinearLayout reactionRow = s.reactionRow;
            View dialogView = s.root;
            // While the root is detached it has no screen position, so nothing is laid out or
            // shown.
            if (!dialogView.isAttachedToWindow()) return;
            int[] originArr = new int[2];
            dialogView.getLocationOnScreen(originArr);
            int px = originArr[0];
            int py = originArr[1];
            int sw = dialogView.getWidth();
            int sh = dialogView.getHeight();
            // System bars and display cutout: everything clamps to the
            // usable screen, so the menu can neither slide under the status bar nor
            // horizontally off-screen.
            WindowInsetsCompat popupInsets = ViewCompat.getRootWindowInsets(dialogView);
            Insets insets = popupInsets == null ? Insets.NONE
                    : popupInsets.getInsets(WindowInsetsCompat.Type.systemBars() | WindowInsetsCompat.Type.displayCutout());
            int topMin = ui.dp(8);
            int sideMin = ui.dp(12);
            int yTop = topMin + insets.top;
            // With 3x density and a 72 px status bar, yTop = 24 + 72 = 96.
            int yBottom = sh - insets.bottom - topMin;
            int xMin = insets.left + sideMin;
            int xMax = sw - insets.right - sideMin;
            int quickW = 0;
            int quickH = 0;
            if (reactionRow != null) {
                // The reaction row is measured at its natural size.
                reactionRow.measure(View.MeasureSpec.UNSPECIFIED,
                        View.MeasureSpec.UNSPECIFIED);
                quickW = reactionRow.getMeasuredWidth();
                quickH = reactionRow.getMeasuredHeight();
            }
            FrameLayout.LayoutParams menuParams =
                    (FrameLayout.LayoutParams) menu.getLayoutParams();
            int menuW = menuParams.width;
            // The list is measured at the menu's fixed width with unbounded height to get its full
            // height.
            list.measure(View.MeasureSpec.makeMeasureSpec(menuW,
                    View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
            int quickGap = reactionRow == null ? 0 : quickH + topMin;
            int bubbleMin = ui.dp(96);
            int listNatural = list.getMeasuredHeight();
            int menuMin = ui.dp(120);
            // Space between the insets, minus the reaction row and its gap, minus one gap between
            // bubble and menu: 1800 − 150 − 24 = 1626 px.
            int avail = yBottom - yTop - quickGap - topMin;
            // Keep at least 96dp of the bubble while menu and bubble share the remainder.
            int menuH = Math.min(listNatural,
                    Math.max(menuMin, (avail - bubbleMin)));
            // With 3x density and a 900 px list, menuH = 900 and bubbleH = min(bubble height,
            // 726).
            int bubbleH = Math.min(bubble.height(), Math.max(bubbleMin, (avail - menuH)));
            int bx = bubble.left - px;
            int by = bubble.top - py;
            // Puts the reaction row just above the bubble, raises it so bubble and menu end above
            // yBottom, and never places it above yTop.
            int quickY = Math.max(yTop, Math.min(by - quickGap, yBottom - (quickGap + bubbleH + topMin + menuH)));
            int bubbleY = quickY + quickGap;
            int bubbleR = bx + bubble.width();
            bar.getLayoutParams().height = bubbleH;
            bar.setTranslationX(bx);
            // The bar starts at the bubble's original position and slides by shift to bubbleY.
            bar.setTranslationY(by);
            menu.getLayoutParams().height = menuH;
            // Align to the bubble's left or right edge, kept within the 12 dp side inset.
            int menuX = Math.max(xMin, Math.min((right ? bubbleR - menuW : bx), (xMax - menuW)));
            menu.setTranslationX(menuX);
            menu.setTranslationY(bubbleY + bubbleH + topMin);
            if (reactionRow != null) {
                reactionRow.setTranslationX(Math.max(xMin, Math.min((right ? bubbleR - quickW : bx), (xMax - quickW))));
                reactionRow.setTranslationY(quickY);
            }
            dialogView.requestLayout();
            bar.setVisibility(View.VISIBLE);
            int shift = bubbleY - by;
            DecelerateInterpolator settle =
                    new DecelerateInterpolator();
            if (shift != 0)
                bar.animate().translationYBy(shift).setDuration(170L).setInterpolator(settle).start();
            menu.setVisibility(View.VISIBLE);
            menu.setAlpha(0.0F);
            menu.setScaleX(0.86F);
            menu.setScaleY(0.86F);
            // The menu grows from its top corner on the aligned side.
            menu.setPivotX(right ? menuW : 0.0F);
            menu.setPivotY(0.0F);
            menu.animate().alpha(1.0F).scaleX(1.0F).scaleY(1.0F).setDuration(170L)
                    .setInterpolator(settle).start();
            if (reactionRow != null) {
                reactionRow.setVisibility(View.VISIBLE);
                reactionRow.setAlpha(0.0F);
                reactionRow.setScaleX(0.6F);
                reactionRow.setScaleY(0.6F);
                // Grow from the bottom corner on the side the popup is aligned to.
                reactionRow.setPivotX(right ? quickW : 0.0F);
                reactionRow.setPivotY(reactionRow.getMeasuredHeight());
                reactionRow.animate().alpha(1.0F).scaleX(1.0F).scaleY(1.0F).setDuration(170L)
                        .setInterpolator(new OvershootInterpolator(1.1F)).start();
                for (int index = 0, count = reactionRow.getChildCount(); index < count; ++index) {
                    View reaction = reactionRow.getChildAt(index);
                    reaction.setScaleX(0.3F);
                    reaction.setScaleY(0.3F);
                    // Reactions pop in 28 ms apart after 50 ms; the fifth starts at 162 ms.
                    reaction.animate().scaleX(1.0F).scaleY(1.0F).setStartDelay(50L + index * 28L)
                            .setDuration(150L).setInterpolator(
                                    new OvershootInterpolator(2.0F)).start();
                }
            }
            return;
        }
        {
            MessageActionsDialog dialog = popup;
            // Kind 0 only dismisses, and only if the popup is still showing.
            if (dialog.isShowing()) dialog.dismiss();
        }
    }
}
