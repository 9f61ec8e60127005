package support;

/** Stands in for an R8 record base (see shared.RecordHelpers), whose helpers it inherits. */
public abstract class PlainRecordBase extends common.HeaderRecordBase {
}
