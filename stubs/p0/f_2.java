// Stands in for androidx.credentials GetCredentialException under its R8 name (glue only).
package p0;

public class f_2 extends Exception {
    public f_2(String message) {
        super(message);
    }
}
