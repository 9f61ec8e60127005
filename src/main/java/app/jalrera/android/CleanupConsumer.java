package app.jalrera.android;

import java.util.Arrays;
import java.util.UUID;
import java.util.function.Consumer;

/** Releases or wipes a value that is no longer needed, chosen by kind. */
public final class CleanupConsumer implements Consumer {
        public final int kind;

        public CleanupConsumer(int kind) {
            this.kind = kind;
        }

        @Override
        public void accept(Object value) {
            // Kind 1 wipes a Message, and every kind from 2 up zeroes a byte[]. A value of another
            // type throws ClassCastException, and kind 0 still requires a UUID.
            switch (kind) {
                case 0:
                    // A conversation id needs no cleanup.
                    final UUID conversationId = (UUID) value;
                    return;
                case 1: ((ChatMessage) value).wipe(); return;
                case 2: java.util.Arrays.fill((byte[]) value, (byte) 0); return;
                case 3: Arrays.fill((byte[]) value, (byte) 0); return;
                default: Arrays.fill((byte[]) value, (byte) 0); return;
            }
        }
    }
