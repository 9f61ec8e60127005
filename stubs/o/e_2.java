// Stands in for androidx.collection.SimpleArrayMap under its R8 name (glue only); the real map does the work.
package o;

import androidx.collection.SimpleArrayMap;

public class e_2<K, V> extends SimpleArrayMap<K, V> {
}
