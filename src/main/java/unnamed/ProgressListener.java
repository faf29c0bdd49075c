/*
 * Sends a "waiting" progress report when invoked, using the ingestor's current written count.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Kind 0: tells JavaScript that the import waits for the sources before it in its group.
 */
public final class ProgressListener implements Function0 {
    public final int kind;
    /**
     * Captured at construction, so the report carries that time rather than the time of the call.
     */
    public final long now;
    public final GuideIngestor ingestor;

    public ProgressListener(int kind, long now, GuideIngestor ingestor) {
        this.kind = kind;
        this.now = now;
        this.ingestor = ingestor;
    }

    @Override
    public Object invoke() {
        // No total, no message and ok false; the trailing 8 is passed through unchanged.
        GuideIngestor.reportProgress(ingestor, "waiting", ingestor.stats.written, null, now, null, false, 8);
        return Unit.INSTANCE;
    }
}
