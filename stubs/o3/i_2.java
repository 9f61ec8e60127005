// Stands in for an R8-merged lambda holder whose field i carries a firebase.concurrent future (glue only).
package o3;

public final class i_2 {
    public Object i;
}
