/*
 * Maps an integer kind to one action on a shared MainActivity, so a single Runnable type can be
 * posted to the activity's handler or passed as a follow-up step, as SendReportClickListener does
 * with kind 15 and case 7 does with kind 19. Many cases end a busy or dialog flow by closing the
 * dialog, clearing busy state and scheduling a render. Others open fixed pages, toggle the input
 * panel, refresh presence or run the render itself. The constructor only stores its two fields, so
 * all work happens in run(), on whatever thread runs it.
 */
package app.jalrera.android;

import android.os.SystemClock;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;

import java.security.GeneralSecurityException;
import java.util.Collections;
import java.util.WeakHashMap;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Runs one MainActivity action chosen by kind. Values above 28 fall into the image
 * dialog branch.
 */
public final class MainActivityTask2 implements Runnable {
    /**
     * Selects the branch in run(): 0 to 28 each have their own case, and every other value,
     * negative ones included, reaches the default image dialog.
     */
    public final int kind;
    public final MainActivity activity;

    public MainActivityTask2(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                MainActivity activity = this.activity;
                activity.showHome();
                return;
            }
            case 1: {
                MainActivity activity = this.activity;
                activity.retryConnection();
                return;
            }
            case 2: {
                MainActivity activity = this.activity;
                activity.lockNow();
                return;
            }
            case 3: {
                MainActivity activity = this.activity;
                activity.closeDialog();
                activity.setStatusText("");
                return;
            }
            case 4: {
                MainActivity activity = this.activity;
                // resetState runs before showStart, so showStart sees the state that resetState
                // leaves.
                activity.resetState();
                activity.showStart();
                return;
            }
            case 5: {
                MainActivity activity = this.activity;
                activity.closeDialog();
                activity.setBusy(false);
                return;
            }
            case 6: {
                MainActivity activity = this.activity;
                activity.setBusy(false);
                return;
            }
            case 7: {
                MainActivity activity = this.activity;
                // Both flags are cleared before the session starts.
                activity.setupPending = false;
                activity.restorePending = false;
                ChatSession chatSession = activity.session;
                // Kind 19 only schedules a render, so the session's ready callback redraws the
                // screen. It is stored before start() so the callback is already in place when the
                // session starts.
                chatSession.onReady = new MainActivityTask2(activity, 19);
                chatSession.start();
                // After sign-in, sign-up and unlock alike: the admin directory and certificate.
                activity.loadAdminDirectory(chatSession);
                // Busy state is cleared only after the session has started and the directory load
                // has been called.
                activity.setBusy(false);
                activity.updateHeader();
                activity.scheduleRender();
                return;
            }
            case 8: {
                MainActivity activity = this.activity;
                activity.closeDialog();
                // pendingTarget is cleared before scheduleRender, so the render that follows sees
                // no pending target.
                activity.pendingTarget = null;
                activity.setBusy(false);
                activity.scheduleRender();
                return;
            }
            case 9: {
                MainActivity activity = this.activity;
                activity.closeDialog();
                activity.setBusy(false);
                return;
            }
            case 10: {
                MainActivity activity = this.activity;
                activity.closeDialog();
                activity.setBusy(false);
                return;
            }
            case 11: {
                MainActivity activity = this.activity;
                // Empties every selected conversation id; refreshSelection then runs on the empty
                // set.
                activity.selectedConversationIds.clear();
                activity.refreshSelection();
                return;
            }
            case 12: {
                MainActivity activity = this.activity;
                activity.pendingTarget = null;
                activity.setBusy(false);
                activity.scheduleRender();
                return;
            }
            case 13: {
                MainActivity activity = this.activity;
                activity.setBusy(false);
                // Busy is cleared first, then the chat is closed, then a render is scheduled.
                activity.closeChat();
                activity.scheduleRender();
                return;
            }
            case 14: {
                MainActivity activity = this.activity;
                activity.setBusy(false);
                activity.closeChat();
                activity.scheduleRender();
                return;
            }
            case 15: {
                MainActivity activity = this.activity;
                // Confirmation text. SendReportClickListener passes this kind to runTask as the
                // step after its report task.
                activity.showMessage("Report submitted for review. You can also block this user or contact support@mail.example.");
                return;
            }
            case 16: {
                MainActivity activity = this.activity;
                activity.setBusy(false);
                activity.scheduleRender();
                return;
            }
            case 17: {
                MainActivity activity = this.activity;
                activity.setBusy(false);
                activity.showHome();
                return;
            }
            case 18:
                // This is the one case that calls a static MainActivity method, passing the
                // activity in.
                MainActivity.runPending(this.activity);
                return;
            case 19: {
                MainActivity activity = this.activity;
                activity.scheduleRender();
                return;
            }
            case 20: {
                MainActivity activity = this.activity;
                // Cases 20, 21, 22 and 24 each open one fixed page through openUrl; 22 and 24 open
                // the same page.
                activity.openUrl("https://downloads.example/privacy/");
                return;
            }
            case 21: {
                MainActivity activity = this.activity;
                activity.openUrl("https://downloads.example/terms/");
                return;
            }
            case 22: {
                MainActivity activity = this.activity;
                activity.openUrl("https://downloads.example/delete-account/");
                return;
            }
            case 23:
                // This case only clears exitPending.
                this.activity.exitPending = false;
                return;
            case 24: {
                MainActivity activity = this.activity;
                activity.openUrl("https://downloads.example/delete-account/");
                return;
            }
            case 25: {
                MainActivity activity = this.activity;
                ChatSession session = activity.session;
                // Acts only while unlocked with a connected session; otherwise the task returns
                // with nothing posted.
                if (activity.unlocked && session != null && session.isConnected()) {
                    try {
                        session.presence.refresh();
                    } catch (GeneralSecurityException | UnauthorizedException e) {
                        // A security or authorization failure posts MainActivityTask kind 14 with
                        // the session and the error, then still falls through to the post below.
                        activity.handler.post(new MainActivityTask(activity, session, e, 14));
                    } catch (Exception e) {
                        // Any other failure drops the cached presence data
                        session.presence.presences = Collections.emptyMap();
                    }
                    // Posted after every outcome of refresh, both catch paths included, so kind 15
                    // runs with whatever presence data the session now holds.
                    activity.handler.post(new MainActionRunnable2(15, session, activity));
                    return;
                }
                return;
            }
            case 26: {
                MainActivity activity = this.activity;
                // The request flag is cleared before render rather than after, so any true value
                // seen in finally was set while render was running.
                activity.renderRequested.set(false);
                try {
                    activity.render();
                    return;
                } finally {
                    // Render again if another request arrived while this one was running
                    activity.renderRunning.set(false);
                    if (activity.renderRequested.get() && activity.unlocked && activity.session != null) {
                        activity.scheduleRender();
                    }
                }
            }
            case 27: {
                MainActivity activity = this.activity;
                View view = activity.messageInput;
                // Nothing happens unless the input and the panel exist and the input is enabled.
                if (view != null && activity.panel != null && view.isEnabled()) {
                    // A toggle while the panel is shown, or while it is still waiting for the
                    // keyboard to hide, closes it instead of opening it.
                    if (activity.panelShown || activity.panelPending) {
                        activity.closePanel(true);
                        return;
                    }
                    LinearLayout linearLayout = activity.rootLayout;
                    WindowInsetsCompat insets = null;
                    if (linearLayout != null) {
                        insets = ViewCompat.getRootWindowInsets(linearLayout);
                    }
                    // With no root layout or no insets, the keyboard counts as hidden and the
                    // panel opens at once.
                    boolean keyboardVisible = insets != null && insets.isVisible(8);
                    // The icon and its description switch to the keyboard image on both opening
                    // paths, before either path opens the panel.
                    activity.panelToggle.setImageResource(R.drawable.ic_keyboard);
                    activity.panelToggle.setContentDescription("Keyboard");
                    if (!keyboardVisible) {
                        activity.openPanel();
                        return;
                    }
                    // Hide the soft keyboard first and open the panel shortly after
                    activity.panelPending = true;
                    InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(InputMethodManager.class);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(activity.messageInput.getWindowToken(), 0);
                    }
                    // KeyboardHideWaiter receives the uptime at posting and first runs 50 ms
                    // later.
                    activity.handler.postDelayed(new KeyboardHideWaiter(activity, SystemClock.uptimeMillis()), 50);
                    return;
                }
                return;
            }
            case 28: {
                MainActivity activity = this.activity;
                activity.selectConversation(null);
                return;
            }
            default: {
                MainActivity activity = this.activity;
                // Without the IMAGES feature, the default case does nothing.
                if (activity.featureEnabled(FeatureFlag.IMAGES)) {
                    LinearLayout layout = activity.newColumn();
                    layout.setPadding(activity.dp(20), activity.dp(8), activity.dp(20), activity.dp(20));
                    // The two buttons run MainActionRunnable kinds 19 and 20 in the activity's
                    // text colour. Each button is followed by a divider in the column.
                    MaterialButton chooseButton = activity.createButton(R.drawable.ic_image, "Choose images", activity.textColor, new MainActionRunnable(activity, 19));
                    MaterialButton photoButton = activity.createButton(R.drawable.ic_camera, "Take photo", activity.textColor, new MainActionRunnable(activity, 20));
                    layout.addView(chooseButton);
                    layout.addView(activity.ui.divider());
                    layout.addView(photoButton);
                    layout.addView(activity.ui.divider());
                    DialogBuilder dialogBuilder = new DialogBuilder(activity);
                    dialogBuilder.title = "Send an image";
                    dialogBuilder.customView = layout;
                    // Cancel gets no listener of its own.
                    dialogBuilder.setNegativeButton("Cancel", null);
                    activity.showDialog(new AlertDialogWrapper(dialogBuilder));
                    return;
                }
                return;
            }
        }
    }
}
