package app.jalrera.android;

/**
 * A deletion request whose authorization was rejected.
 */
public final class DeletionRejectedException extends SecurityException {
    /** The rejection code. */
    public final int code;

    /**
     * This is unchecked, like SecurityException. Callers read code to tell rejections apart.
     */
    public DeletionRejectedException(int code) {
        super("Deletion authorization was rejected");
        this.code = code;
    }
}
