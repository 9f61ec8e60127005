package support;

/** Stands in for an R8 record base (see shared.TextBuilder), whose helpers it inherits. */
public abstract class TextBuilder extends common.TextBuilder {
}
