// Stands in for androidx.credentials NoCredentialException under its R8 name (glue only).
package p0;

public final class i_2 extends f_2 {
    public i_2(String message) {
        super(message);
    }
}
