// Firebase components' LazySet, which R8 moved into this package: providers holds the queued
// providers until values, the set of their values, exists.
package app.jalrera.tasks;

import java.util.HashSet;
import java.util.Set;

public class LazySet {
    public final Set<m6.a_2> providers = new HashSet<>();
    public Set<Object> values;
}
