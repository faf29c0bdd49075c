/*
 * A Runnable for the dispatcher's executor that writes one batch, stores a thrown failure on the
 * dispatcher, and always takes one off the outstanding count so await can finish.
 */
package unnamed;

import java.util.List;

/**
 * Kind 1: writes one batch through the dispatcher, unless the import was cancelled or a batch
 * before it failed.
 */
public final class BatchJob implements Runnable {
    public final BatchDispatcher dispatcher;
    public final int kind;
    public final List batch;

    public BatchJob(BatchDispatcher dispatcher, int kind, List batch) {
        this.dispatcher = dispatcher;
        this.kind = kind;
        this.batch = batch;
    }

    @Override
    public void run() {
        try {
            // Once a failure is stored, the batches after it are skipped rather than written.
            if (dispatcher.failure == null && !((Boolean) dispatcher.isCancelled.invoke())) {
                dispatcher.write.invoke(batch);
            }
        } catch (Throwable t) {
            dispatcher.failure = t;
        } finally {
            // In finally, so a throw from isCancelled or write still counts the job as done.
            dispatcher.add(-1);
        }
    }
}
