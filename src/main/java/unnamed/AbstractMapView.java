/*
 * Objects whose equality, hash code and string form all come from a Map that subclasses build in
 * createMap. getMap caches the first non-null result in the map field, so later calls reuse that
 * map. If createMap returns null, it is called again on the next access.
 */
package unnamed;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

public abstract class AbstractMapView {

    public transient Set keySet;
    public transient Collection values;
    public transient Map map;

    public AbstractMapView() {}

    public AbstractMapView(int i) {}

    public abstract Map createMap();

    public abstract Set createKeySet();

    // Creates the map view lazily on first access.
    public Map getMap() {
        Map map = this.map;
        if (map == null) {
            this.map = createMap();
        }
        return this.map;
    }

    public boolean equals(Object obj) {
        // Two views are equal when their maps are equal, whatever their concrete subclasses.
        return obj == this || ((obj instanceof AbstractMapView) && getMap().equals(((AbstractMapView) obj).getMap()));
    }

    public final int hashCode() {
        return getMap().hashCode();
    }

    public final String toString() {
        return getMap().toString();
    }
}
