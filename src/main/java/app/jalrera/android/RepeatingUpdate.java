package app.jalrera.android;

// Sends a backspace and schedules itself again after 70 ms.
public final class RepeatingUpdate implements Runnable {
    public final EmojiPickerView host;

    public final CredentialResultCallback updater;

    public RepeatingUpdate(EmojiPickerView host, CredentialResultCallback updater) {
        this.host = host;
        this.updater = updater;
    }

    @Override public void run() {
        this.updater.sendBackspace();
        // Nothing here stops the repeat; it continues every 70 ms until this runnable is removed
        // from the handler.
        this.host.postDelayed(this, 70L);
    }
}
