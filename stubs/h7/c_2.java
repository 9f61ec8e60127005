// Stands in for an R8-merged kotlinx.coroutines lambda (Function1-like invoke) (glue only).
package h7;

public interface c_2 {
    Object invoke(Object value);
}
