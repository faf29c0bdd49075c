/*
 * Provides a no-op progress callback.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ProgressListeners {
    /**
     * Ignores the progress that scrypt reports.
     */
    public static final Function1<Float, Unit> NONE = progress -> Unit.INSTANCE;
}
