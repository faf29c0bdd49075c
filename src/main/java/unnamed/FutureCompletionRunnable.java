package unnamed;

/** A Runnable which completes a target future with the result of a source future. */
public final class FutureCompletionRunnable implements Runnable {


    public final BaseFuture owner;
    public final PendingFuture future;


    public FutureCompletionRunnable(BaseFuture owner, PendingFuture future) {
        this.owner = owner;
        this.future = future;
    }

    @Override
    public final void run() {
        // Only act while the target future still holds this runnable as its value.
        if (this.owner.value != this) {
            return;
        }
        // Only the thread that swaps this runnable for the result completes the owner, so complete
        // runs once and a value set meanwhile is kept.
        if ((FutureAtomics.HELPER.compareAndSetValue(this.owner, this, BaseFuture.getFutureValue(this.future)))) {
            BaseFuture.complete(this.owner);
        }
    }
}
