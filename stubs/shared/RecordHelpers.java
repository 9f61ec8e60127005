package shared;

import java.util.Objects;

/**
 * Stands in for the shared base that R8 gave desugared records, with their outlined hash and
 * toString helpers. common.HeaderRecordBase, support.PlainRecordBase, records.RecordBase and a0.a_2 extend
 * it in one line, so a record built on the last of them fits a field of any type above it.
 */
public abstract class RecordHelpers {
    /** One hash step: (hash + hashCode(value)) * multiplier. */
    public static int mixHash(Object value, int hash, int multiplier) {
        return (hash + Objects.hashCode(value)) * multiplier;
    }

    public static int mixHashLast(int hash, int multiplier, String value) {
        return mixHash(value, hash, multiplier);
    }

    /** Starts a record's toString: its simple name, then the opening text, as in "Ack[". */
    public static void appendClassName(Class<?> type, StringBuilder builder, String open) {
        builder.append(type.getSimpleName()).append(open);
    }
}
