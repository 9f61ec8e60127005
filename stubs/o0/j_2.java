// Stands in for androidx.credentials GetCredentialResponse under its R8 name (glue only).
package o0;

public final class j_2 {
}
