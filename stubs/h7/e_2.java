// Stands in for kotlinx.coroutines.android HandlerContext under its R8 name (glue only).
package h7;

public final class e_2 {
}
