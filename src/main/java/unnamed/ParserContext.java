/*
 * Bundles the bounds and sinks that the guide parser shares while reading programmes. accepts is
 * the only check, and the other fields are only held here.
 */
package unnamed;

import java.util.Map;

import kotlin.jvm.internal.Ref;

/**
 * What the parser keeps: programmes in the keep window on an accepted channel. Those that overlap
 * [cutoff, epochStart), the soon window, go to deferred and are written first; spans collects
 * each channel's earliest start and latest stop.
 */
public final class ParserContext {
    public final long keepFrom;
    public final long keepUntil;
    public final Object ingestor;
    public final Map spans;
    public final long cutoff;
    public final long epochStart;
    public final Ref.ObjectRef deferred;

    public ParserContext(long keepFrom, long keepUntil, GuideIngestor ingestor, Map spans, long cutoff,
            long epochStart, Ref.ObjectRef deferred) {
        this.keepFrom = keepFrom;
        this.keepUntil = keepUntil;
        this.ingestor = ingestor;
        this.spans = spans;
        this.cutoff = cutoff;
        this.epochStart = epochStart;
        this.deferred = deferred;
    }

    public boolean accepts(long start, String channelId, long stop) {
        // The window test is half-open. With keepFrom 200, a programme from 100 to 200 is out and
        // one from 100 to 201 is in. The channel is checked last, and ingestor is cast on every
        // call, so it must be a GuideIngestor.
        return stop > keepFrom && start < keepUntil && ((GuideIngestor) ingestor).spool.accepts(channelId);
    }
}
