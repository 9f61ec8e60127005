/*
 * Turns a chat entry or chat list row into a long sort key. The kind given at construction selects
 * the key. Kind 4 reads a list row, and every other kind reads an entry.
 */
package app.jalrera.android;

import java.util.function.ToLongFunction;

/** Sort keys for chat entries and chat list rows; {@code kind} selects which one. */
public final class EntryOrderKey implements ToLongFunction {
    public final int kind;

    public EntryOrderKey(int kind) {
        this.kind = kind;
    }

    @Override
    public long applyAsLong(Object arg) {
        switch (kind) {
            case 0: {
                ChatEngine.Entry message = (ChatEngine.Entry) arg;
                // The entry's expiresAt minus its expiry length. For example, expiresAt 10,000
                // with a 3,000 ms expiry gives 7,000.
                return message.expiresAt() - message.expiry().milliseconds;
            }
            case 1: {
                ChatEngine.Entry message = (ChatEngine.Entry) arg;
                return message.expiresAt() - message.expiry().milliseconds;
            }
            case 2: {
                ChatEngine.Entry message = (ChatEngine.Entry) arg;
                // Kind 2 uses the raw expiresAt, without subtracting the expiry length.
                return message.expiresAt();
            }
            case 3: {
                ChatEngine.Entry message = (ChatEngine.Entry) arg;
                return message.expiresAt() - message.expiry().milliseconds;
            }
            case 4: {
                ChatListModel.Row row = (ChatListModel.Row) arg;
                // A row whose newestAt is 0 or less maps to Long.MIN_VALUE, so it sorts before
                // every dated row in ascending order.
                return row.newestAt() <= 0 ? Long.MIN_VALUE : row.newestAt();
            }
            case 5: {
                ChatEngine.Entry message = (ChatEngine.Entry) arg;
                return message.expiresAt() - message.expiry().milliseconds;
            }
            default: {
                ChatEngine.Entry message = (ChatEngine.Entry) arg;
                return message.expiresAt() - message.expiry().milliseconds;
            }
        }
    }
}
