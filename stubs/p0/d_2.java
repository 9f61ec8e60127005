// Stands in for androidx.credentials GetCredentialCancellationException under its R8 name (glue only).
package p0;

public final class d_2 extends f_2 {
    public d_2(String message) {
        super(message);
    }
}
