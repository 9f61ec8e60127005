// Stands in for an R8-merged datatransport lambda holder whose fields i and c carry the event store (glue only).
package g3;

public final class i_2 {
    public Object i;
    public Object c;
}
