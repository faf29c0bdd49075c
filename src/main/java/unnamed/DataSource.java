/*
 * Keyed lookup of entries, results and value collections, plus three key sets.
 */
package unnamed;

import java.util.Collection;
import java.util.Set;

public interface DataSource {
    ReflectiveProperty getEntry(Key key);

    Set getFirstKeys();

    Result getResult(Key key);

    Set getSecondKeys();

    Collection getValues(Key key);

    Set getKeys();
}
