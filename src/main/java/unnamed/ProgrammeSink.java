/*
 * Serves as the per-record callback while programmes are read back. Records pile up in the shared
 * chunk list, and each time it reaches maxBatch the ingestor's flushBatch writes it.
 */
package unnamed;

import java.util.ArrayList;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Gathers the spooled programmes into chunks of maxBatch and writes each full one.
 */
public final class ProgrammeSink implements Function1 {
    public final GuideIngestor ingestor;
    public final ArrayList chunk;
    public final int maxBatch;

    public ProgrammeSink(GuideIngestor ingestor, ArrayList chunk, int maxBatch) {
        this.ingestor = ingestor;
        this.chunk = chunk;
        this.maxBatch = maxBatch;
    }

    @Override
    public Object invoke(Object record) {
        chunk.add(record);
        // With maxBatch at 1 or below, every record triggers a write; a last chunk smaller than
        // maxBatch is not written here.
        if (chunk.size() >= maxBatch) {
            GuideIngestor.flushBatch(ingestor, chunk);
        }
        // Returns Unit because Function1 requires a return value.
        return Unit.INSTANCE;
    }
}
