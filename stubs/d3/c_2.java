// Stands in for datatransport's LogEventDropped.Reason under its R8 name (glue only): a is the stored code.
package d3;

public enum c_2 {
    MESSAGE_TOO_OLD(1), INVALID_PAYLOD(5);

    public final int a;

    c_2(int code) {
        this.a = code;
    }
}
