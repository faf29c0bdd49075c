/*
 * Serves as the cancel check that scrypt calls in its loops, sampling resident memory as a side
 * effect.
 */
package unnamed;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/**
 * Kind 4 of ThunkTask: KdfBenchmark hands it to scrypt as the cancel check, so it is called in
 * scrypt's loops; it samples the RSS and never cancels.
 */
public final class RssSampler implements Function0<Boolean> {
    public final int kind;
    public final Object first;
    public final Object second;

    public RssSampler(Object first, int kind, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Boolean invoke() {
        // Both refs belong to the caller, which reads the count and the peak after scrypt returns.
        Ref.IntRef counter = (Ref.IntRef) this.first;
        Ref.LongRef peakRss = (Ref.LongRef) this.second;
        int count = counter.element;
        counter.element = count + 1;
        // Raises the peak on every 16th call only.
        if ((count & 15) == 15) {
            // Taking the max keeps the peak; a failed read returns 0 and never lowers it.
            peakRss.element = Math.max(peakRss.element, ResidentMemory.readRss());
        }
        return Boolean.FALSE;
    }
}
