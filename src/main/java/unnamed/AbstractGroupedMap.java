/*
 * Gives grouped maps value search, equality, hashing and text form by deferring each to the
 * key-to-collection view that subclasses supply through asMap.
 */
package unnamed;

import java.util.Collection;
import java.util.Map;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

abstract class AbstractGroupedMap<K, V> implements GroupedMap<K, V> {
    @Override
    public abstract Map<K, Collection<V>> asMap();

    /**
     * Scans each key's collection in turn and stops at the first match; an empty map yields false.
     */
    public boolean containsValue(@NullableDecl Object object) {
        for (Collection<V> collection : asMap().values()) {
            if (collection.contains(object)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean equals(@NullableDecl Object object) {
        if (object == this) {
            return true;
        }
        if (object instanceof GroupedMap) {
            // Two grouped maps are equal exactly when their asMap views are equal, which keeps
            // equals consistent with hashCode below.
            return asMap().equals(((GroupedMap) object).asMap());
        }
        return false;
    }

    @Override
    public int hashCode() {
        return asMap().hashCode();
    }

    @Override
    public String toString() {
        return asMap().toString();
    }
}
