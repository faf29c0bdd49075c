/*
 * A progress callback that ignores the progress value. On each call it raises peak to the heap in
 * use now, which is total minus free memory, so peak ends as the highest sample seen.
 */
package unnamed;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

/**
 * Kind 1: at each progress step of scrypt, raises the peak to the heap in use now.
 */
public final class HeapSampler implements Function1<Float, Unit> {
    public final Ref.LongRef peak;
    public final int kind;
    public final Runtime runtime;

    public HeapSampler(Ref.LongRef peak, int kind, Runtime runtime) {
        this.peak = peak;
        this.kind = kind;
        this.runtime = runtime;
    }

    @Override
    public final Unit invoke(Float progress) {
        // For example, with peak at 40 MB and 55 MB in use, peak becomes 55 MB, and a later 50 MB
        // leaves it there.
        this.peak.element = Math.max(this.peak.element, this.runtime.totalMemory() - this.runtime.freeMemory());
        return Unit.INSTANCE;
    }
}
