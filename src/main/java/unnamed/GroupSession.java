/*
 * The hooks a source uses to take part in its group. join registers the source once its run is
 * claimed, and awaitTurn blocks while an earlier source in the group is parsing. parsing reports
 * whether this source is parsing now, and end closes its part. The two queries tell whether the
 * source marks the search window stale and whether it prunes everything older than the kept
 * window.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * A source's part in its group, as the ingestor drives it.
 */
public interface GroupSession {
    /** Joins once the run is claimed; onWait is called if the source must wait for its turn. */
    void join(Function0 onWait);

    /** Returns once no source before this one in its group is parsing, or on a cancel. */
    void awaitTurn(Function0 isCancelled);

    void parsing(boolean parsing);

    /** Whether this source holds the search window, and so marks it stale once written. */
    boolean holdsSearchWindow();

    /** Whether this source removes everything older than the kept window. */
    boolean prunesAll();

    void end();
}
