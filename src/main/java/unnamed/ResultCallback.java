/*
 * Guards a one-shot task's callbacks with a synchronized finished flag. Once execute, fail or a
 * finishing complete has run, every later call is ignored. Exceptions thrown by the subclass hooks
 * are caught and logged instead of propagating.
 */
package unnamed;

public abstract class ResultCallback {
    public boolean finished;

    public abstract void doExecute();

    public abstract void onError(Throwable th);

    public abstract void onProgress(float f);

    public abstract void onResult(int i, Object obj);

    public final synchronized void execute() {
        if (this.finished) {
            return;
        }
        // The flag is set before doExecute, so later calls are dropped even if doExecute throws.
        this.finished = true;
        try {
            doExecute();
        } catch (Exception e) {
            logException(e);
        }
    }

    public final synchronized void fail(Throwable th) {
        if (this.finished) {
            return;
        }
        this.finished = true;
        try {
            if (th == null) {
                // A null cause is replaced, so onError always receives a non-null Throwable.
                th = new Throwable("null throwable");
            }
            onError(th);
        } catch (Exception e) {
            logException(e);
        }
    }

    public final synchronized void complete(int i, Object obj) {
        if (this.finished) {
            return;
        }
        // Only results with bit 0 set finish the callback: i = 3 finishes it, while i = 2 lets
        // further results and progress through.
        this.finished = (i & 1) == 1;
        try {
            onResult(i, obj);
        } catch (Exception e) {
            logException(e);
        }
    }

    public final synchronized void progress(float f) {
        if (this.finished) {
            return;
        }
        try {
            onProgress(f);
        } catch (Exception e) {
            logException(e);
        }
    }

    public final void logException(Exception exc) {
        Class cls = getClass();
        Logging.instance.getClass();
        if (Logger.isLoggable(6)) {
            Logger.log(6, cls.getSimpleName(), "unhandled exception", exc);
        }
    }
}
