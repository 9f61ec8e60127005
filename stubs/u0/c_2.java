// Stands in for credentials play-services' controller statics under their R8 name (glue only): b holds
// the status codes that count as an interrupted call; nothing here raises t3.e_2, so it is empty.
package u0;

import java.util.Set;

public final class c_2 {
    public static final Set<Integer> b = Set.of();
}
