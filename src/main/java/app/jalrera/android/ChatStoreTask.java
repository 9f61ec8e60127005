package app.jalrera.android;

/** Checks the secure store in the background: mode 1 opens it, mode 0 only requires a screen lock. */
public final class ChatStoreTask implements ThrowingRunnable {
    public final ChatSession.SecureStore storage;
    public final int mode;

    public ChatStoreTask(ChatSession.SecureStore storage, int mode) {
        this.storage = storage;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (mode == 1) storage.unlock();
        else if (!storage.isEnabled()) throw new SecurityException("Set a screen lock first");
    }
}
