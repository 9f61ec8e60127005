/*
 * Builds a bottom-anchored dialog from the fields of a DialogBuilder. The constructor stacks a
 * title, a scrolling message or custom view, a choice list and a button bar, each only when the
 * builder supplies it, into one vertical root. onCreate installs that root in a full-width window
 * whose background is transparent. A button click runs a DeferredTask with the button's which
 * constant, and a list click goes to an ItemClickDispatcher in mode 2. lockedOpen stops cancel
 * from closing the dialog, and onStop passes the stop to hostListener.
 */
package app.jalrera.android;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.view.ViewCompat;


/**
 * The app's dialog, built from a DialogBuilder: title, message or custom view, an optional list
 * (single or multiple choice) and up to three buttons, laid out in code at the bottom of the screen.
 */
public final class AlertDialogWrapper extends AppCompatDialog {
    public final DialogBuilder builder;
    public final UiFactory units;
    public final UiFactory theme;
    public final LinearLayout root;
    public ListView listView;
    /** While true, back and outside taps do not close the dialog; buttons clear it first. */
    public boolean lockedOpen;
    private Button positive;
    /** Told when the dialog goes, besides any dismiss listener its creator set (the host's bookkeeping). */
    public DialogInterface.OnDismissListener hostListener;

    public AlertDialogWrapper(DialogBuilder builder) {
        super(builder.context);
        this.builder = builder;
        // units and theme hold the same UiFactory instance, so either name reaches the same sizes
        // and colours.
        units = theme = new UiFactory(builder.context);
        var ctx = builder.context;
        root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackground(units.rounded(UiFactory.surfaceColor, 22, 0));
        // Android drops touches on the root while another window covers it.
        root.setFilterTouchesWhenObscured(true);
        if (builder.title != null) {
            TextView title = units.text(builder.title, 19, 700, UiFactory.textColor);
            title.setPadding(0, units.dp(14), 0, units.dp(10));
            root.addView(title);
        }
        if (builder.message != null || builder.customView != null) {
            var scroll = new MaxHeightScrollView(this, ctx);
            View body = builder.customView;
            if (body == null) {
                TextView message = units.text(builder.message, 15, 400, UiFactory.mutedColor);
                message.setLineSpacing(units.dp(3), 1f);
                body = message;
            } else if (body.getParent() instanceof ViewGroup parent) parent.removeView(body);
            scroll.addView(body);
            root.addView(scroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        if (builder.items != null) {
            listView = new ListView(ctx);
            listView.setDivider(null);
            // The row layout follows the choice mode. A non-null checked array gives
            // multiple-choice rows, otherwise a checkedItem of 0 or more gives single-choice rows,
            // otherwise plain rows; for example, a null checked array with checkedItem 2 gives
            // single-choice rows with item 2 checked.
            listView.setAdapter(new StyledTextAdapter(this, ctx, builder.checked != null
                    ? android.R.layout.simple_list_item_multiple_choice
                    : builder.checkedItem >= 0 ? android.R.layout.simple_list_item_single_choice
                    : android.R.layout.simple_list_item_1, builder.items));
            if (builder.checked != null) {
                listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
                // Each entry of checked sets the state of the list item at the same position.
                for (int i = 0; i < builder.checked.length; i++) listView.setItemChecked(i, builder.checked[i]);
            } else if (builder.checkedItem >= 0) {
                listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                listView.setItemChecked(builder.checkedItem, true);
            }
            listView.setOnItemClickListener(new ItemClickDispatcher(this, 2));
            // A height of 0 with weight 1 gives the list the space left after the title, body and
            // button bar.
            root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        }
        if (!builder.buttons.isEmpty()) {
            LinearLayout bar = new LinearLayout(ctx);
            bar.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
            bar.setPadding(0, units.dp(12), 0, 0);
            // Neutral first, then negative, then positive at the end.
            for (int which : new int[] {DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}) {
                // The buttons map is keyed by the DialogInterface which constant, so a button with
                // no action is skipped and gets no view.
                var action = (DialogButtons.Action) builder.buttons.get(which);
                if (action == null) continue;
                Button button = new Button(ctx, null, 0, com.google.android.material.R.style.Widget_MaterialComponents_Button_TextButton);
                button.setText(action.label());
                button.setTextColor(which == DialogInterface.BUTTON_POSITIVE ? UiFactory.accentColor : UiFactory.mutedColor);
                // The which value is captured here so the task can tell which of the three buttons
                // fired.
                button.setOnClickListener(v -> new DeferredTask(this, action, which).run());
                if (which == DialogInterface.BUTTON_POSITIVE) positive = button;
                bar.addView(button);
            }
            root.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        ViewCompat.setOnApplyWindowInsetsListener(root, new GroupControlCleanup(this, 0));
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(root);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
            // Full width and content height, with the gravity set below, pin the dialog to the
            // bottom edge; the transparent window background lets the root's rounded corners show.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
        }
    }

    /** The positive button; it exists once the dialog has been built. */
    public Button positiveButton() { return positive; }

    /**
     * Returns the same button as positiveButton, which is null when the builder gave no positive
     * action.
     */
    public View confirmButton() { return positive; }

    /**
     * Back presses and outside touches reach the dialog through cancel, so ignoring it here keeps
     * the dialog open; dismiss is not blocked by this check.
     */
    @Override public void cancel() { if (!lockedOpen) super.cancel(); }

    /**
     * Calling the listener from onStop lets it run alongside any listener set with
     * setOnDismissListener rather than replacing it.
     */
    @Override protected void onStop() {
        super.onStop();
        if (hostListener != null) hostListener.onDismiss(this);
    }
}
