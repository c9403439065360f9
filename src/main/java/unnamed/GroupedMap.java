/*
 * Exposes the whole grouping as one map from each key to its collection of values.
 */
package unnamed;

import java.util.Collection;
import java.util.Map;

/**
 * A map from each key to the group of values stored under it.
 */
interface GroupedMap<K, V> {
    Map<K, Collection<V>> asMap();
}
