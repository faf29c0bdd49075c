/*
 * Runs one of several unrelated jobs on whatever thread executes it, chosen by kind. The jobs are
 * stepping an app bar scroll animation, fetching a URI, computing a value and posting it to a
 * Handler, completing a pending task, reporting a timeout, or handing off to Dispatcher. The three
 * Object fields carry each job's inputs and are cast only inside run(). A wrong type therefore
 * surfaces as ClassCastException when it runs, not when it is built. Kind 3 can be built empty and
 * filled in later through the public fields.
 */
package unnamed;

import android.net.Uri;
import android.os.Handler;
import android.os.Process;
import android.util.Log;
import android.view.View;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.appbar.AppBarLayout$BaseBehavior;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Pair;
import kotlin.jvm.functions.Function2;

/**
 * One Runnable whose work is picked by kind. first, second and third are cast to different types
 * in each branch, so every kind must be built with objects of the matching types.
 */
public final class MultiTaskRunnable implements Runnable {
    public final int kind;
    /**
     * These fields are not final, so a kind 3 built by the no-argument constructor can be given
     * its callable, callback and Handler afterwards.
     */
    public Object first;
    public Object second;
    public Object third;

    /**
     * The boolean argument is not stored.
     */
    public MultiTaskRunnable(int kind, Object first, Object second, Object third, boolean ignored) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Sets kind 3 with all three fields null. They must be assigned before run(), or case 3 fails
     * on the null casts.
     */
    public MultiTaskRunnable() {
        this.kind = 3;
    }

    /**
     * The argument order differs from the other constructor: third comes first, then first and
     * second.
     */
    public MultiTaskRunnable(Object third, Object first, Object second, int kind) {
        this.kind = kind;
        this.third = third;
        this.first = first;
        this.second = second;
    }

    @Override
    public void run() {
        switch (this.kind) {
            case 0: {
                CoordinatorLayout parent = (CoordinatorLayout) this.first;
                View child = (View) this.second;
                AppBarLayout$BaseBehavior behavior = (AppBarLayout$BaseBehavior) this.third;
                // Does nothing when the child is null or behavior.d is null.
                if (child != null && behavior.d != null) {
                    // Each frame passes the scroller's current y to behavior.F. Only the
                    // scroller's own state ends the cycle, so stopping the scroller stops the
                    // reposting.
                    if (behavior.d.computeScrollOffset()) {
                        behavior.F(parent, child, behavior.d.getCurrY());
                        // Reposts itself every animation frame while computeScrollOffset() returns
                        // true. The else branch runs once, when it turns false.
                        child.postOnAnimation(this);
                    } else {
                        // Here the child must be an AppBarState, or the cast throws.
                        behavior.G(parent, (AppBarState) child);
                        AppBarState abl = (AppBarState) child;
                        if (abl.liftOnScroll) {
                            abl.setLifted(abl.shouldLift(AppBarLayout$BaseBehavior.A(parent)));
                        }
                    }
                }
                break;
            }
            case 1: {
                MatchResult restartableRunnable = (MatchResult) this.second;
                FetchRequest request = (FetchRequest) this.first;
                Fetcher fetcher = (Fetcher) this.third;
                HttpURLConnection connection = null;
                InputStream inputStream = null;
                try {
                    Uri uri = request.entry.spec.uri;
                    // Throws NullPointerException for a null uri before any connection is opened.
                    uri.getClass();
                    connection = fetcher.openConnection(uri, 5);
                    // startTime is recorded even when openConnection returns null. In that case
                    // neither onResponse nor onFailure is called.
                    request.startTime = fetcher.clock.now();
                    if (connection != null) {
                        // The stream is handed to onResponse before the finally block closes it,
                        // so onResponse must finish reading within that call.
                        inputStream = connection.getInputStream();
                        restartableRunnable.onResponse(inputStream, -1);
                    }
                } catch (IOException e) {
                    // Only IOException reaches onFailure. Runtime exceptions propagate once the
                    // finally block has closed the stream and disconnected.
                    restartableRunnable.onFailure(e);
                } finally {
                    // The stream is closed before the disconnect. A failure to close is dropped,
                    // so the disconnect still runs.
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (IOException e) {
                        }
                    }
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                break;
            }
            case 3: {
                // The result is posted even after a failure, so the callback runs once on the
                // Handler's thread for every run().
                Object result = null;
                try {
                    // Exceptions from call() are swallowed. A null result therefore means either a
                    // null return or a failure.
                    result = ((ValueCallable) this.first).call();
                } catch (Exception e) {
                    // ignore
                }
                ((Handler) this.third).post(new CallbackRunnable(((ResponseCallback) this.second), 10, result));
                break;
            }
            case 4: {
                TaskSource unacknowledgedTaskSource = (TaskSource) this.first;
                // The task to complete comes from the source's task field. third is only passed to
                // the listener.
                PendingTask task = (PendingTask) unacknowledgedTaskSource.task;
                try {
                    ((ResultListener) this.second).onResult((PendingTask) this.third);
                    // A false return means the task was already complete. The
                    // IllegalStateException thrown below is caught by the general Exception
                    // handler and passed to setException.
                    if (!task.trySetResult(null)) {
                        throw new IllegalStateException("Cannot set the result of a completed task.");
                    }
                } catch (CancellationException runtimeExecutionException) {
                    // A cancellation thrown by the listener cancels the task instead of failing
                    // it. If the task was already complete, this is only reported.
                    if (!task.trySetCanceled())
                        Failures.report("Cannot cancel a completed task.");
                } catch (Exception exception) {
                    unacknowledgedTaskSource.setException(exception);
                }
                break;
            }
            case 5: {
                RetryAlarm alarm = (RetryAlarm) this.first;
                ResultCallback callback = (ResultCallback) this.second;
                RequestData data = (RequestData) this.third;
                // Logs the timeout first, then delivers the same timeout result with data.value.
                alarm.logEvent(24, 4, Results.timeout);
                callback.deliver(Results.timeout, data.value);
                break;
            }
            case 6: {
                // Kinds 6 and 7 only unpack the fields and pass them, in order, to static
                // Dispatcher methods.
                Dispatcher.handleProductQuery((Dispatcher) this.first, (ProductQuery) this.second, (QueryResult) this.third);
                break;
            }
            case 7: {
                Dispatcher.handleRequest((Dispatcher) this.first, (RequestData) this.second, (ResultCallback) this.third);
                break;
            }
            // Covers every kind other than 0 through 7.
            default: {
                // Kind 2 has no case of its own, so it also lands here, and its fields must fit
                // handleQuery's types.
                Dispatcher.handleQuery((Dispatcher) this.first, (QueryCallback) this.second, (ResultCallback) this.third);
                break;
            }
        }
    }
}
