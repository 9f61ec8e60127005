package a0;

/**
 * Stands in for an R8 record base (see shared.RecordHelpers), the last in its line, under short
 * helper names: g is mixHash, f is mixHashLast, w is appendClassName.
 */
public abstract class a_2 extends records.RecordBase {
    public static int g(Object value, int hash, int multiplier) {
        return mixHash(value, hash, multiplier);
    }

    public static int f(int hash, int multiplier, String value) {
        return mixHashLast(hash, multiplier, value);
    }

    public static void w(Class<?> type, StringBuilder builder, String open) {
        appendClassName(type, builder, open);
    }
}
