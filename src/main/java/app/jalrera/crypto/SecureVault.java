package app.jalrera.crypto;

import java.util.Collection;

/**
 * A store of named byte records whose changes commit together. The Signal state and the app's
 * records live in one, so a message and the ratchet step that made it are saved or lost as one.
 */
public abstract class SecureVault {
    /** A unit of work run inside one transaction; its result is the transaction's result. */
    public interface Operation {
        Object execute();
    }

    /** A copy of the record, or null when there is none. */
    public abstract byte[] get(String name);

    public abstract void put(String name, byte[] value);

    public abstract void remove(String name);

    /** Every name that starts with prefix. */
    public abstract Collection<String> names(String prefix);

    /**
     * Runs the operation and commits its changes, or undoes them all when it throws. An operation
     * started inside another one joins it.
     */
    public abstract Object transaction(Operation operation);

    /** Runs action once the current transaction has committed; dropped if it is undone. */
    public abstract void afterCommit(Runnable action);
}
