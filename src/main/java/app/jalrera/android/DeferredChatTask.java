/*
 * Runs a deferred action on a chat entry, with mode choosing what happens. Modes 0 and 1 both hand
 * the entry and text straight to onEntryAction. Any other mode checks the activity state again at
 * run time and submits a ChatActionTask with mode 6 only if those checks pass.
 */
package app.jalrera.android;

import app.jalrera.crypto.ChatEnvelope;

public final class DeferredChatTask implements Runnable {
    public final int mode;
    public final MainActivity activity;
    public final ChatEngine.Entry entry;
    public final String text;

    public DeferredChatTask(MainActivity activity, ChatEngine.Entry entry, String text, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.entry = entry;
        this.text = text;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0:
                {
                    MainActivity activity = this.activity;
                    ChatEngine.Entry entry = this.entry;
                    String text = this.text;
                    activity.onEntryAction(entry, text);
                    return;
                }
            case 1:
                {
                    MainActivity activity = this.activity;
                    ChatEngine.Entry entry = this.entry;
                    String text = this.text;
                    activity.onEntryAction(entry, text);
                    return;
                }
            default:
                {
                    MainActivity activity = this.activity;
                    ChatEngine.Entry entry = this.entry;
                    String text = this.text;
                    ChatSession session = activity.session;
                    // Submits only while the activity is started, has a session and is not paused,
                    // and only for entries that are not view-once. An image entry also needs both
                    // the IMAGES and PHOTOS flags on, while a non-image entry skips the flag
                    // checks.
                    if (activity.started && session != null && !activity.paused && entry.expiry() != ChatEnvelope.Expiry.VIEW_ONCE && (!entry.image() || activity.featureEnabled(FeatureFlag.IMAGES) && activity.featureEnabled(FeatureFlag.PHOTOS))) {
                        // The generation is read at this moment and passed to the new task
                        // together with the session.
                        int generation = activity.generation;
                        activity.submit(new ChatActionTask(activity, session, generation, entry, text, 6));
                    }
                    return;
                }
        }
    }
}
