package common;

/** Stands in for an R8 record base (see shared.RecordHelpers); appendHeader is appendClassName. */
public abstract class HeaderRecordBase extends shared.RecordHelpers {
    public static void appendHeader(Class<?> type, StringBuilder builder, String open) {
        appendClassName(type, builder, open);
    }
}
