/*
 * Takes a user id and, if it matches the id the activity is waiting for, posts one UiCallbackTask
 * carrying this consumer's session and generation to the activity's handler. The callbackPosted
 * flag stops later matches from posting again.
 */
package app.jalrera.android;

import java.util.UUID;
import java.util.function.Consumer;

public final class AccountVerifyConsumer
        implements Consumer {
    public final MainActivity activity;
    public final ChatSession session;
    public final int generation;

    public AccountVerifyConsumer(
            int generation,
            ChatSession session,
            MainActivity activity) {
        this.activity = activity;
        this.session = session;
        this.generation = generation;
    }

    @Override
    public void accept(Object value) {
        var userId = (UUID) value;

        if (userId != null) {
            // compareAndSet runs only after the id matches, so a non-matching id leaves the flag
            // unset for a later match.
            if (userId.equals(activity.awaitedUserId)
                    && activity.callbackPosted.compareAndSet(false, true)) {
                activity.handler.post(
                        new UiCallbackTask(
                                activity,
                                session,
                                generation,
                                userId,
                                1));
            }
        } else {
        }
    }

}
