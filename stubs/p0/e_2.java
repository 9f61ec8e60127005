// Stands in for two credentials exceptions R8 merged under one name: kind 1 is
// GetCredentialInterruptedException, kind 2 GetCredentialUnknownException (glue only).
package p0;

public final class e_2 extends f_2 {
    public e_2(String message, int kind) {
        super(message);
    }
}
