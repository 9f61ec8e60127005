package records;

/** Stands in for an R8 record base (see shared.RecordHelpers); mixStringHash is mixHashLast. */
public abstract class RecordBase extends support.PlainRecordBase {
    public static int mixStringHash(int hash, int multiplier, String value) {
        return mixHashLast(hash, multiplier, value);
    }
}
