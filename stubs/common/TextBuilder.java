package common;

/** Stands in for an R8 record base (see shared.TextBuilder); appendHeader is appendClassName. */
public abstract class TextBuilder extends shared.TextBuilder {
    public static void appendHeader(Class<?> type, StringBuilder builder, String open) {
        appendClassName(type, builder, open);
    }
}
