/*
 * excluded is an immutable empty set, so no package is excluded; isNotEmpty negates isEmpty and
 * throws on a null list.
 */
package unnamed;

import java.util.Collections;
import java.util.List;
import java.util.Set;

public final class IntentQueryUtil {
    /**
     * Packages whose activities don't count as share targets. Which ones the app left out is not
     * known, so none are.
     */
    public static final Set<String> excluded = Collections.emptySet();

    public static boolean isNotEmpty(List list) {
        return !list.isEmpty();
    }
}
