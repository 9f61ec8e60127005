package a0;

/**
 * Stands in for an R8 record base (see shared.RecordHelpers), the last in its line.
 */
public abstract class a_2 extends records.RecordBase {
}
