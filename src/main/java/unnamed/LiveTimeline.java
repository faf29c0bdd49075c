/*
 * Both fields are volatile, so a value written by one thread is visible to the others.
 */
package unnamed;

import kotlin.jvm.functions.Function0;

/** The live stream's first sample time, and what to do once it is known. */
public final class LiveTimeline {
    public volatile long startUs;
    public volatile Function0 onStart;
}
