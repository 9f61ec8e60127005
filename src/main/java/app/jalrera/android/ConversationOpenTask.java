package app.jalrera.android;

/**
 * Carries a draft, caption, media path and two flags until the open can go through runWithAuth.
 */
public final class ConversationOpenTask implements Runnable {
    public final MainActivity activity;
    public final ChatSession session;
    public final String draft;
    public final String caption;
    public final String mediaPath;
    public final boolean mediaOnly;
    public final boolean contactMessage;

    public ConversationOpenTask(MainActivity activity, ChatSession session,
                         String draft, String caption, String mediaPath, boolean mediaOnly, boolean contactMessage) {
        this.activity = activity;
        this.session = session;
        this.draft = draft;
        this.caption = caption;
        this.mediaPath = mediaPath;
        this.mediaOnly = mediaOnly;
        this.contactMessage = contactMessage;
    }

    @Override
    public final void run() {
        MainActivity hostActivity = this.activity;
        ChatSession chatSession = this.session;
        String draft = this.draft;
        String caption = this.caption;
        String mediaPath = this.mediaPath;
        boolean mediaOnly = this.mediaOnly;
        boolean contactMessage = this.contactMessage;
        // Every captured value goes into the AuthTask. A MainActivityTask2 with mode 7 is passed
        // as the second task.
        hostActivity.runTask(new AuthTask(hostActivity, chatSession, draft, caption, mediaPath, mediaOnly, contactMessage), new MainActivityTask2(hostActivity, 7));
    }
}
