/*
 * Supplies a time reading as a Kotlin Function0, chosen by kind when it is constructed.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

/**
 * Kind 12: a monotonic clock in ms (Double); kind 13: the wall clock in epoch ms (Long).
 */
public final class TaggedSupplier implements Function0 {
    public final int kind;

    public TaggedSupplier(int kind) {
        this.kind = kind;
    }

    @Override
    public Object invoke() {
        if (kind == 12) {
            // Dividing by the double 1e6 keeps fractional ms, so 1,500,000 ns gives 1.5. Every
            // kind other than 12 gets the wall clock.
            return System.nanoTime() / 1e6;
        }
        return System.currentTimeMillis();
    }
}
