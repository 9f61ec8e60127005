package records;

/** Stands in for an R8 record base (see shared.TextBuilder); mixStringHash is mixHashLast. */
public abstract class RecordBase extends support.TextBuilder {
    public static int mixStringHash(int hash, int multiplier, String value) {
        return mixHashLast(hash, multiplier, value);
    }
}
