// Stands in for material's MaterialBackHandler (a() = handleBackInvoked) under its R8 name (glue only).
package l5;

public interface b_2 {
    void a();
}
