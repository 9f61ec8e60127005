/*
 * Vault operation that updates the stored records of one chat entry, keyed by its id. Kind 0 saves
 * the entry with state QUEUED under entry/<id> and removes its group-out record. Any other kind
 * removes only the body/<id> record.
 */
package app.jalrera.android;

import app.jalrera.crypto.SecureVault;

public final class EntryStateOperation implements SecureVault.Operation {
    public final int kind;
    public final GroupController controller;
    public final ChatEngine.Entry entry;

    public EntryStateOperation(GroupController controller, ChatEngine.Entry entry, int kind) {
        this.kind = kind;
        this.controller = controller;
        this.entry = entry;
    }

    @Override public final Object execute() {
        switch (kind) {
            case 0: {
                // Requeue the entry and drop its pending group copy.
                String key = "entry/" + entry.id();
                controller.save(entry.withState("QUEUED"), key);
                controller.vault.remove("group-out/" + entry.id());
                break;
            }
            default:
                // The entry record itself is left in place; only its body record is deleted.
                controller.vault.remove("body/" + entry.id());
                break;
        }
        return null;
    }
}
