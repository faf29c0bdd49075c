/*
 * A Runnable polled every 50 ms that calls onStall and then abort, once, after the clock passes
 * deadline; arm moves the deadline stallMs ahead.
 */
package unnamed;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import kotlin.jvm.functions.Function0;

/**
 * Ends an import whose data stops arriving. Until the response comes the deadline is idleMs away
 * (none when it is Long.MAX_VALUE); ThrottledStream then gives each read stallMs. -1 means no
 * deadline. On a stall it reports and aborts once.
 */
public final class StallWatchdog implements Runnable {
    public final long stallMs;
    public final long idleMs;
    public final Function0 onStall;
    public final Function0 abort;
    /**
     * −1 turns the check off. The field is volatile so that arm's writes from the reading thread
     * reach the executor's thread.
     */
    public volatile long deadline;
    public volatile boolean stalled;
    public final ScheduledFuture task;

    public StallWatchdog(long stallMs, long idleMs, ScheduledExecutorService executor, Function0 onStall, Function0 abort) {
        this.stallMs = stallMs;
        this.idleMs = idleMs;
        this.onStall = onStall;
        this.abort = abort;
        this.deadline = idleMs == Long.MAX_VALUE ? -1L : now() + idleMs;
        // Fixed-delay runs never overlap, so the check-then-set of stalled needs no lock. A stall
        // is noticed up to about 50 ms after the deadline.
        this.task = executor.scheduleWithFixedDelay(this, 50, 50, TimeUnit.MILLISECONDS);
    }

    public static long now() {
        // Monotonic milliseconds from nanoTime, unaffected by changes to the wall clock.
        return System.nanoTime() / 1000000L;
    }

    public void arm() {
        // With stallMs 10000, arming at 1000 sets the deadline to 11000.
        deadline = now() + stallMs;
    }

    @Override
    public void run() {
        long due = deadline;
        if (due >= 0 && !stalled && now() >= due) {
            // stalled is set before the callbacks, so even if onStall throws, no later tick
            // reports again.
            stalled = true;
            onStall.invoke();
            abort.invoke();
        }
    }
}
