/*
 * Repeats a backspace every 70 ms: each run sends one through the listener and reposts itself on
 * the host view, so it continues until it is removed from the host's queue.
 */
package app.jalrera.android;

// Sends a backspace and schedules itself again after 70 ms.
public final class BackspaceRepeater implements Runnable {
    public final EmojiPickerView host;

    public final CredentialResultCallback listener;

    public BackspaceRepeater(EmojiPickerView host, CredentialResultCallback listener) {
        this.host = host;
        this.listener = listener;
    }

    @Override public void run() {
        this.listener.sendBackspace();
        this.host.postDelayed(this, 70L);
    }
}
