/*
 * Wraps storing one group message as a SecureVault operation, so storeMessage runs when the vault
 * executes it. Every kind value, whether 0, 1 or any other, stores the same message, and execute
 * returns null.
 */
package app.jalrera.android;

import app.jalrera.crypto.SecureVault;

public final class MessageOperation
        implements SecureVault.Operation {
    public final int kind;
    public final GroupController controller;
    public final GroupChat.Message message;

    public MessageOperation(
            GroupController controller,
            GroupChat.Message message,
            int kind) {
        this.kind = kind;
        this.controller = controller;
        this.message = message;
    }

    @Override
    public Object execute() {
        switch (kind) {
            case 0:
                controller.storeMessage(message);
                break;

            case 1:
                controller.storeMessage(message);
                break;

            default:
                controller.storeMessage(message);
                break;
        }

        return null;
    }

}
