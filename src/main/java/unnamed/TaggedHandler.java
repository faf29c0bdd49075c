/*
 * Wraps a GuideIngestor in a no-argument Kotlin function whose call throws if the import was
 * cancelled and otherwise returns Unit, so a long loop can check for cancellation between steps.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Kind 15: runs between two chunks of the airings rebuild and stops it once the import is
 * cancelled.
 */
public final class TaggedHandler implements Function0 {
    public final int kind;
    public final GuideIngestor ingestor;

    public TaggedHandler(int kind, GuideIngestor ingestor) {
        this.kind = kind;
        this.ingestor = ingestor;
    }

    @Override
    public Object invoke() {
        // Whatever throwIfCancelled throws propagates to the loop that called invoke, which is how
        // the rebuild stops.
        ingestor.throwIfCancelled();
        return Unit.INSTANCE;
    }
}
