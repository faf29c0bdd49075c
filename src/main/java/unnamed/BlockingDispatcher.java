/*
 * An abstract coroutine dispatcher that counts acquired tasks in one long and calls shutdown when
 * releases bring that count to zero or below, provided a plain acquisition has happened. It also
 * keeps a lazily created local queue that runLocalTask drains one task per call.
 */
package unnamed;

public abstract class BlockingDispatcher extends CoroutineDispatcher {
    public static final int defaultDispatchMode;
    public long taskCounter;
    public boolean hasUnblockedTasks;
    public TaskQueue localQueue;

    static {
        defaultDispatchMode = 0;
    }

    public final void releaseTask(boolean unconfined) {
        // Unconfined tasks weigh 2^32 and plain ones weigh 1, so both tallies share one long. For
        // example, one unconfined task plus two plain ones give 4294967298.
        if ((taskCounter -= unconfined ? 4294967296L : 1L) <= 0L && hasUnblockedTasks) {
            shutdown();
        }
    }

    public final void enqueueTask(Task task) {
        TaskQueue queue = localQueue;
        if (queue == null) {
            queue = new TaskQueue();
            localQueue = queue;
        }
        queue.addLast(task);
    }

    public final void acquireTask(boolean z) {
        taskCounter += z ? 4294967296L : 1L;
        if (!z) {
            hasUnblockedTasks = true;
        }
    }

    public final boolean runLocalTask() {
        TaskQueue localQueue = this.localQueue;
        if (localQueue == null) {
            return false;
        }
        // An empty queue returns false, just as a missing queue does.
        Task task = (Task) (localQueue.isEmpty() ? null : localQueue.removeFirst());
        if (task == null) {
            return false;
        }
        task.run();
        return true;
    }

    public abstract long nextTaskDuration();

    @Override
    public final CoroutineDispatcher limitedParallelism(int parallelism, String name) {
        ParallelismChecker.check(parallelism);
        // After the parallelism check, a non-null name wraps this dispatcher in a
        // LimitedDispatcherView, while a null name returns this dispatcher itself.
        return name != null ? new LimitedDispatcherView(this, name) : this;
    }

    public abstract void shutdown();
}
