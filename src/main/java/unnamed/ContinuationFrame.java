/*
 * Wraps a completion continuation as a stack frame that can resume it in two ways, through an
 * intercepted cancellable path or by calling it directly, in both cases passing the result through
 * FileUtils.recoverResult first.
 */
package unnamed;

public class ContinuationFrame extends CoroutineBase implements StackFrame {

    public final Continuation completion;

    public ContinuationFrame(Continuation completion, ExecutionContext context) {
        super(context, true);
        this.completion = completion;
    }

    @Override
    public final StackFrame getCallerFrame() {
        Continuation c = this.completion;
        if (c instanceof StackFrame) {
            return (StackFrame) c;
        } else {
            return null;
        }
    }

    @Override
    public final boolean shouldIntercept() {
        return true;
    }

    @Override
    public void resumeWithDelegated(Object result) {
        Continuation intercepted = ColorStateCache.intercepted(this.completion);
        CancellableResumption.resumeCancellableWith(FileUtils.recoverResult(result), intercepted);
    }

    @Override
    public void resumeWithCompletion(Object result) {
        Continuation completion = this.completion;
        completion.resumeWith(FileUtils.recoverResult(result));
    }

    public void onCancellation() {
    }
}
