// Stands in for WorkManager's Processor under its R8 name (glue only): k is its lock, j its
// execution listeners (m2.b_2).
package m2;

import java.util.ArrayList;
import java.util.List;

public final class d_2 {
    public final Object k = new Object();
    public final List<Object> j = new ArrayList<>();
}
