// Stands in for libsignal's MessageBackup; only the library-glue files name it, as a type.
package org.signal.libsignal.messagebackup;

public final class MessageBackup {
    public enum Purpose {
        DEVICE_TRANSFER, REMOTE_BACKUP
    }
}
