// Stands in for gms ApiException under its R8 name (glue only): c is its status, c.c the status code.
package t3;

public class e_2 extends Exception {
    public Status c;

    public static final class Status {
        public int c;
    }
}
