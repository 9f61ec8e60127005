/*
 * Builds a full-screen overlay for a message's action menu. It holds a dimming scrim, a copy of
 * the message view clipped to its original rect, an optional row of reaction buttons, and a
 * scrolling list of actions. All three panels start invisible, and their placement is left to a
 * layout listener that gets this dialog and the saved bounds. Taps on the scrim, a reaction or an
 * action go to listener objects that also receive this dialog. The window fills the screen, draws
 * behind system bars and is marked secure.
 */
package app.jalrera.android;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.view.WindowCompat;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class MessageActionsDialog extends Dialog {
    /**
     * Alpha 153 of 255 gives a scrim about 60% opaque.
     */
    public static final int SCRIM_COLOR = Color.argb(153, 0x0b, 0x14, 0x11);
    public boolean laidOut;
    public final UiFactory owner;
    public final FrameLayout root;
    public final FrameLayout content;
    public final LinearLayout actionList;
    public final ScrollView scroller;
    /**
     * Copied from the caller's rect, so later changes to that Rect do not move the overlay.
     */
    public final Rect bounds;
    public final boolean cancelable;
    /**
     * Null when no reactions were given, so code that positions it must check first.
     */
    public final LinearLayout reactionRow;

    public MessageActionsDialog(MainActivity activity, UiFactory owner, LinearLayout contentView, Rect inlineBounds,
                         boolean cancelable, List reactions, String selected,
                         ReactionConsumer reactionAction, ArrayList actions) {
        super(activity, UiFactory.darkTheme
                ? R.style.Theme_Jalrera_MessageActions_Dark
                : R.style.Theme_Jalrera_MessageActions);
        this.owner = owner;
        bounds = new Rect(inlineBounds);
        this.cancelable = cancelable;
        root = new FrameLayout(activity);
        // State saving is turned off on the views built here, so the framework neither saves nor
        // restores them.
        root.setSaveEnabled(false);
        View scrim = new View(activity);
        scrim.setBackgroundColor(SCRIM_COLOR);
        scrim.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        scrim.setOnClickListener(new DismissClickListener(this, 1));
        root.addView(scrim, new FrameLayout.LayoutParams(-1, -1));
        content = new FrameLayout(activity);
        content.setClipChildren(true);
        content.setSaveEnabled(false);
        // Made non-clickable, so a tap on the message copy is not consumed there and can reach the
        // scrim beneath.
        contentView.setClickable(false);
        // Sized exactly to the original bounds so the copy lines up with the message it covers.
        content.addView(contentView, new FrameLayout.LayoutParams(bounds.width(),
                bounds.height(), Gravity.TOP | Gravity.START));
        root.addView(content, new FrameLayout.LayoutParams(bounds.width(),
                bounds.height(), Gravity.TOP | Gravity.START));
        LinearLayout rowFinal = null;
        if (reactions != null && !reactions.isEmpty()) {
            rowFinal = new LinearLayout(activity);
            rowFinal.setOrientation(LinearLayout.HORIZONTAL);
            rowFinal.setGravity(Gravity.CENTER_VERTICAL);
            rowFinal.setPadding(owner.dp(6), owner.dp(4), owner.dp(6), owner.dp(4));
            rowFinal.setBackground(owner.rounded(UiFactory.surfaceColor, 30, 0));
            rowFinal.setElevation(owner.dp(8));
            rowFinal.setSaveEnabled(false);
            Iterator<String> it = reactions.iterator();
            while (it.hasNext()) {
                String emoji = it.next();
                // The selected reaction gets an accent background and a "Remove reaction"
                // description, and its listener is told it was chosen.
                boolean chosen = emoji.equals(selected);
                TextView button = owner.text(emoji, 26, 500, UiFactory.textColor);
                button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 26.0F);
                button.setGravity(Gravity.CENTER);
                button.setBackground(chosen
                        ? owner.rounded(UiFactory.accentColor, 22, 0) : owner.pressable(0, 22));
                button.setContentDescription((chosen ? "Remove reaction " : "React ").concat(emoji));
                button.setOnClickListener(new DismissAcceptListener(this, reactionAction, chosen, emoji));
                // Ignores touches while another window covers this one.
                button.setFilterTouchesWhenObscured(true);
                rowFinal.addView(button, new LinearLayout.LayoutParams(
                        owner.dp(44), owner.dp(44)));
            }
            root.addView(rowFinal, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                    Gravity.TOP | Gravity.START));
        }
        reactionRow = rowFinal;
        actionList = new LinearLayout(activity);
        actionList.setOrientation(LinearLayout.VERTICAL);
        actionList.setSaveEnabled(false);
        for (int i = 0; i < actions.size(); i++) {
            MessageActions.Item item = (MessageActions.Item) actions.get(i);
            LinearLayout list = actionList;
            // Each action after the first gets a divider above it: 6 dp in separatorColor if the
            // item is marked separated, else 1 dp in dividerColor.
            if (i > 0) { // !first
                View divider = new View(activity);
                divider.setBackgroundColor(item.separated()
                        ? UiFactory.separatorColor : UiFactory.dividerColor);
                // compute divider height depending on separated flag
                int divHeight = item.separated() ? owner.dp(6) : owner.dp(1);
                list.addView(divider, new LinearLayout.LayoutParams(
                        -1, divHeight));
            }
            LinearLayout row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(owner.dp(18), 0, owner.dp(16), 0);
            row.setMinimumHeight(owner.dp(50));
            row.setBackground(owner.pressable(0, 0));
            row.setFilterTouchesWhenObscured(true);
            row.setSaveEnabled(false);
            // Destructive items draw their label and icon in dangerColor.
            int tone = item.destructive()
                    ? UiFactory.dangerColor : UiFactory.textColor;
            TextView label = owner.text(item.label(), 15, 500, tone);
            row.addView(label, new LinearLayout.LayoutParams(0, -2, 1));
            // An icon value of 0 means the row has no icon.
            if (item.icon() != 0) {
                row.addView(owner.icon(item.icon(), 20, tone));
            }
            row.setContentDescription(item.label());
            row.setOnClickListener(new ActionClickListener(this, item, 0));
            list.addView(row, new LinearLayout.LayoutParams(
                    -1, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        scroller = new ScrollView(activity);
        scroller.setVerticalScrollBarEnabled(false);
        scroller.setOverScrollMode(ScrollView.OVER_SCROLL_NEVER);
        scroller.setSaveEnabled(false);
        scroller.setBackground(owner.rounded(UiFactory.surfaceColor, 14, 0));
        scroller.setClipToOutline(true);
        scroller.setElevation(owner.dp(8));
        scroller.addView(actionList, new FrameLayout.LayoutParams(
                -1, ViewGroup.LayoutParams.WRAP_CONTENT));
        // The menu is fixed at 236 dp wide and wraps its content height inside the scroller.
        root.addView(scroller, new FrameLayout.LayoutParams(owner.dp(236),
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        // The panels stay hidden until positioned, so they never show at their default top-left
        // gravity spot first.
        content.setVisibility(View.INVISIBLE);
        if (reactionRow != null) reactionRow.setVisibility(View.INVISIBLE);
        scroller.setVisibility(View.INVISIBLE);
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            // FLAG_SECURE keeps this overlay, which shows message content, out of screenshots and
            // non-secure displays.
            window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
            if (Build.VERSION.SDK_INT >= 31) {
                // setHideOverlayWindows exists only from API 31, hence the version check.
                window.setHideOverlayWindows(true);
            }
            // Makes the window full size and lets content draw behind system bars, so the root
            // spans the whole display.
            window.setLayout(-1, -1);
            WindowCompat.setDecorFitsSystemWindows(window, false);
        }
        // The listener receives this dialog and is called whenever the root's layout changes.
        root.addOnLayoutChangeListener(new FirstLayoutListener(this));
    }

}
