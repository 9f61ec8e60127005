// Stands in for gson's ObjectConstructor (f = construct) under its R8 name (glue only).
package x6;

public interface o_2 {
    Object f();
}
