/*
 * Immutable holder of one raw list of delays, kept as the reference it was given, without a copy.
 */
package unnamed;

import java.util.List;

/** The delays for a stream that keeps ending below its measured rate. */
public final class WindowedAverageSignal {
    public final List delays;

    public WindowedAverageSignal(List delays) {
        this.delays = delays;
    }
}
