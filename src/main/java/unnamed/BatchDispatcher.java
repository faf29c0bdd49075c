/*
 * Tracks how many batch jobs are outstanding on a single-thread executor, so the parser can wait
 * for all of them. Each queued job is counted with add(1) and uncounted with add(-1) when it ends,
 * whether it failed or not. await blocks until the count reaches zero, then shuts the executor
 * down and rethrows the stored failure.
 */
package unnamed;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Writes the parsed batches on one background thread, in order, while parsing goes on. The
 * first failure is kept in failure.
 */
public final class BatchDispatcher {
    public final Function0 isCancelled;
    public final Function1 write;
    public final ExecutorService executor;
    public volatile Throwable failure;
    /**
     * Changed only inside the synchronized add, and read by await while holding the same lock.
     */
    public int queued;

    public BatchDispatcher(Function0 isCancelled, ThreadFactory threads, Function1 write) {
        this.isCancelled = isCancelled;
        this.write = write;
        this.executor = Executors.newSingleThreadExecutor(threads);
    }

    public synchronized void add(int count) {
        queued += count;
        // Wakes await on every change; await rechecks the count in its loop, so a wakeup with jobs
        // still queued just waits again.
        notifyAll();
    }

    /**
     * Waits for the queued batches, then rethrows a failure of any of them. No batch comes after.
     */
    public void await() throws Throwable {
        synchronized (this) {
            while (queued > 0) {
                wait();
            }
        }
        // Shut down only after the count reaches zero, so no queued job is dropped; anything
        // submitted afterwards is rejected.
        executor.shutdown();
        if (failure != null) {
            throw failure;
        }
    }
}
