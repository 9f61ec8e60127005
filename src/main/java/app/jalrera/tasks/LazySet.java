// Firebase components' LazySet, which R8 moved into this package: a queues providers until b,
// the set of their values, exists.
package app.jalrera.tasks;

import java.util.HashSet;
import java.util.Set;

public class LazySet {
    public final Set<m6.a_2> a = new HashSet<>();
    public Set<Object> b;
}
