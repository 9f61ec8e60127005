// Stands in for credentials play-services' CredentialProviderBaseController under its R8 name (glue
// only): b holds the retryable status codes (NETWORK_ERROR 7, CONNECTION_SUSPENDED_DURING_CALL 20).
package u0;

import java.util.Set;

public final class c_2 {
    public static final Set<Integer> b = Set.of(7, 20);
}
