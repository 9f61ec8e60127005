package app.jalrera.android;

import app.jalrera.crypto.SecureVault;

/**
 * Every kind, including unknown values, ends in the same storeMessage call inside the vault
 * operation.
 */
public final class MessageOperation
        implements SecureVault.Operation {
    public final int kind;
    public final GroupController owner;
    public final GroupChat.Message message;

    public MessageOperation(
            GroupController owner,
            GroupChat.Message message,
            int kind) {
        this.kind = kind;
        this.owner = owner;
        this.message = message;
    }

    @Override
    public Object execute() {
        switch (kind) {
            case 0:
                owner.storeMessage(message);
                break;

            case 1:
                owner.storeMessage(message);
                break;

            default:
                owner.storeMessage(message);
                break;
        }

        return null;
    }

}
