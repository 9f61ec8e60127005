// Stands in for a credentials GetCredentialException subclass under its R8 name (glue only).
package p0;

public final class h extends f_2 {
    public h(String message) {
        super(message);
    }
}
