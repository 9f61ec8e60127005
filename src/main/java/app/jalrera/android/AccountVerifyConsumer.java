package app.jalrera.android;

import app.jalrera.crypto.ChatEnvelope;

import java.util.UUID;
import java.util.function.Consumer;

public final class AccountVerifyConsumer
        implements Consumer {
    public final MainActivity activity;
    public final ChatSession session;
    public final int mode;

    public AccountVerifyConsumer(
            int mode,
            ChatSession session,
            MainActivity activity) {
        this.activity = activity;
        this.session = session;
        this.mode = mode;
    }

    /**
     * Casting to UUID throws ClassCastException on any other type.
     */
    @Override
    public void accept(Object value) {
        var userId = (UUID) value;

        if (userId != null) {
            // The compareAndSet lets only the first matching ID post a callback until
            // callbackPosted is reset. Other IDs are ignored.
            if (userId.equals(activity.awaitedUserId)
                    && activity.callbackPosted.compareAndSet(false, true)) {
                activity.handler.post(
                        new UiCallbackTask(
                                activity,
                                session,
                                mode,
                                userId,
                                1));
            }
        } else {
            ChatEnvelope.Expiry[] expiries = MainActivity.EXPIRY_VALUES;
        }
    }

}
