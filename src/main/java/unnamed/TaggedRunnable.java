/*
 * Runs one deferred action picked by an integer tag against a single target object, whose type
 * depends on the tag. run() switches on the tag, casts the target to the type that branch expects,
 * and hands the longer branches to private helpers: player teardown, pending-command draining,
 * item animations and task-queue draining. Some branches keep work going by posting this same
 * instance again (auto-scroll frames, queue draining) or by building a new instance with tag 21.
 * Each tag must be paired with a target of the matching type, because a mismatch only shows up as
 * a cast failure when run() executes.
 */
package unnamed;

import android.animation.ValueAnimator;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInstaller;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.accessibility.CaptioningManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.textfield.TextInputLayout;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import kotlin.Pair;

public final class TaggedRunnable implements Runnable {
    /**
     * Chooses the branch in run(). Tags 16, 18 and 25, and any value not handled by a case, fall
     * to the default branch.
     */
    public final int tag;
    /**
     * Cast inside run() to the type the tag's branch expects. It is not checked at construction.
     */
    public final Object target;

    /**
     * Tears down the player module in order. Callbacks and listeners are unregistered first, then
     * the engine is released. The fields are nulled so a later release finds nothing left to undo.
     */
    private final void releasePlayer() {
        // Pending liveRing callbacks are removed from the main handler first, so none fires
        // against a module that is being torn down.
        PlayerModule module = (PlayerModule) this.target;
        module.mainHandler.removeCallbacks(module.liveRing);
        Observer observer = ((PlayerModule) this.target).player;
        if (observer != null) {
            ((Application) observer.app).unregisterActivityLifecycleCallbacks(observer);
        }
        PlayerModule module2 = (PlayerModule) this.target;
        module2.player = null;
        // The sound-output watcher's teardown is SoundOutputWatcher.stop().
        SoundOutputWatcher monitor = module2.renderer;
        if (monitor != null) {
            monitor.stop();
        }
        PlayerModule module3 = (PlayerModule) this.target;
        module3.renderer = null;
        NotificationHelper helper = module3.trackSelector;
        if (helper != null) {
            // The caption listener is removed only when the helper holds a captioning manager.
            // Otherwise the helper reference is just dropped.
            CaptioningManager captioningManager = (CaptioningManager) helper.secondary;
            if (captioningManager != null) {
                captioningManager.removeCaptioningChangeListener((CaptionListener) helper.tertiary);
            }
        }
        ((PlayerModule) this.target).trackSelector = null;
        // The engine's release is LegatoEngineHolder.release().
        LegatoEngineHolder.release();
    }

    private final void drainPending() {
        Reservation cmd;
        int flags;
        PendingQueue pendingQueue = (PendingQueue) this.target;
        // The command and its flags are taken and the slot is emptied under the queue's lock. This
        // lets new work be stored and scheduled while the command is processed outside the lock.
        synchronized (pendingQueue) {
            cmd = pendingQueue.pending;
            flags = pendingQueue.status;
            pendingQueue.pending = null;
            pendingQueue.scheduled = false;
        }
        // Only a valid command is processed. On a throw it is closed with closeSafely before the
        // exception propagates; on success it is closed normally.
        if (Reservation.isValid(cmd)) {
            try {
                ((PendingQueue) this.target).process(flags, cmd);
            } catch (Throwable e) {
                Reservation.closeSafely(cmd);
                throw e;
            }
            cmd.close();
        }
        PendingQueue pendingQueue2 = (PendingQueue) this.target;
        boolean more;
        // Clearing running and checking shouldRun in one locked block means a command stored
        // during processing is not missed between the two steps.
        synchronized (pendingQueue2) {
            pendingQueue2.running = false;
            more = pendingQueue2.shouldRun();
        }
        if (more) {
            ((Executor) pendingQueue2.executors.background).execute(new TaggedRunnable(21, pendingQueue2));
        }
    }

    private final void runPendingAnimations() {
        RecyclerView recyclerView = (RecyclerView) this.target;
        AnimatorBase animatorBase = recyclerView.f0;
        if (animatorBase != null) {
            PendingAnimator pendingAnimator = (PendingAnimator) animatorBase;
            long removeDuration = pendingAnimator.removeDuration;
            ArrayList<ViewHolderInfo> itemRemovals = pendingAnimator.itemRemovals;
            boolean noRemovals = itemRemovals.isEmpty();
            ArrayList<MoveInfo> itemMoves = pendingAnimator.itemMoves;
            boolean noMoves = itemMoves.isEmpty();
            ArrayList<ChangeInfo> itemChanges = pendingAnimator.itemChanges;
            boolean noChanges = itemChanges.isEmpty();
            ArrayList<ViewHolderInfo> itemAdds = pendingAnimator.itemAdds;
            boolean noAdds = itemAdds.isEmpty();
            // Nothing happens when all four pending lists are empty, but the flag at the end is
            // still reset.
            if (!noRemovals || !noMoves || !noAdds || !noChanges) {
                // Removals start at once, each fading the item to alpha 0 over removeDuration.
                // Each is also recorded in removeAnimations while it runs.
                for (ViewHolderInfo viewHolderInfo : itemRemovals) {
                    View view = viewHolderInfo.itemView;
                    ViewPropertyAnimator animation = view.animate();
                    pendingAnimator.removeAnimations.add(viewHolderInfo);
                    animation.setDuration(removeDuration).alpha(0.0f).setListener(new RemoveListener(pendingAnimator, viewHolderInfo, animation, view)).start();
                }
                itemRemovals.clear();
                if (!noMoves) {
                    // The moves are copied into a batch list and the pending list is cleared. New
                    // moves queued while this batch runs then form a separate batch, tracked
                    // through movesList.
                    ArrayList<MoveInfo> moves = new ArrayList<>();
                    moves.addAll(itemMoves);
                    pendingAnimator.movesList.add(moves);
                    itemMoves.clear();
                    PendingRunner mover = new PendingRunner(pendingAnimator, moves, 0);
                    // Moves wait for removals to finish. With any removal the runner is posted on
                    // the first moved item's view after removeDuration; otherwise it runs now.
                    if (!noRemovals) {
                        View view2 = moves.get(0).holder.itemView;
                        WeakHashMap animatorMap = ViewTags.animatorMap;
                        view2.postOnAnimationDelayed(mover, removeDuration);
                    } else {
                        mover.run();
                    }
                }
                // Changes follow the same rule as moves: a separate batch, delayed by
                // removeDuration only when removals exist.
                if (!noChanges) {
                    ArrayList<ChangeInfo> changes = new ArrayList<>();
                    changes.addAll(itemChanges);
                    pendingAnimator.changesList.add(changes);
                    itemChanges.clear();
                    PendingRunner changer = new PendingRunner(pendingAnimator, changes, 1);
                    if (!noRemovals) {
                        View view3 = changes.get(0).holder.itemView;
                        WeakHashMap animatorMap2 = ViewTags.animatorMap;
                        view3.postOnAnimationDelayed(changer, removeDuration);
                    } else {
                        changer.run();
                    }
                }
                if (!noAdds) {
                    ArrayList<ViewHolderInfo> adds = new ArrayList<>();
                    adds.addAll(itemAdds);
                    pendingAnimator.additionsList.add(adds);
                    itemAdds.clear();
                    PendingRunner adder = new PendingRunner(pendingAnimator, adds, 2);
                    // Adds run at once only when there are no removals, moves or changes.
                    // Otherwise they wait for removals plus the longer of the move and change
                    // phases.
                    if (noRemovals && noMoves && noChanges) {
                        adder.run();
                    } else {
                        long removeDelay = noRemovals ? 0L : removeDuration;
                        long moveDelay = noMoves ? 0L : pendingAnimator.moveDuration;
                        long changeDelay = noChanges ? 0L : pendingAnimator.changeDuration;
                        // For example, removals of 120, moves of 250 and no changes give 120 +
                        // max(250, 0) = 370 before adds start. With only moves pending, the delay
                        // is 0 + 250 = 250.
                        long totalDelay = Math.max(moveDelay, changeDelay) + removeDelay;
                        ViewHolderInfo holder = adds.get(0);
                        View view4 = holder.itemView;
                        WeakHashMap animatorMap3 = ViewTags.animatorMap;
                        view4.postOnAnimationDelayed(adder, totalDelay);
                    }
                }
            }
        }
        // Reset on every path, whether or not an animator was set and whether or not anything was
        // pending.
        recyclerView.D0 = false;
    }

    private final void drainQueue() {
        // Tasks are taken one at a time under the queue's lock and run outside it. The loop ends
        // when nextTask returns null.
        while (true) {
            TaskQueue taskQueue = (TaskQueue) this.target;
            Task task;
            synchronized (taskQueue) {
                task = taskQueue.nextTask();
            }
            if (task == null) {
                return;
            }
            TaskInfo taskInfo = task.info;
            TaskQueue queue = (TaskQueue) this.target;
            // Timing is measured only when FINE logging is on. Otherwise startTime stays -1 and is
            // never read.
            boolean loggable = TaskQueue.logger.isLoggable(Level.FINE);
            long startTime;
            if (loggable) {
                startTime = System.nanoTime();
                TaskLog.log(task, taskInfo, "starting");
            } else {
                startTime = -1L;
            }
            try {
                TaskQueue.runTask(queue, task);
            } catch (Throwable e) {
                // Keep the queue draining on another thread before the failure propagates.
                try {
                    ((ThreadPoolExecutor) queue.backend.executor).execute(this);
                    // The exception is rethrown after this runnable is handed to the executor. The
                    // finally block still logs the failure and its duration when logging is on.
                    throw e;
                } finally {
                    if (loggable) {
                        TaskLog.log(task, taskInfo, "failed a run in ".concat(TaskLog.formatDuration(System.nanoTime() - startTime)));
                    }
                }
            }
            if (loggable) {
                TaskLog.log(task, taskInfo, "finished run in ".concat(TaskLog.formatDuration(System.nanoTime() - startTime)));
            }
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        // The tag chosen at construction selects which deferred action runs.
        switch (this.tag) {
            case 0: {
                Drawable drawable = (ScheduledDrawable) this.target;
                // The runnable removes its own schedule from the drawable before asking it to
                // redraw.
                drawable.unscheduleSelf(this);
                drawable.invalidateSelf();
                break;
            }
            case 1: {
                // The whole check runs under the timer's lock, so scheduled and lastActivityMs are
                // read together.
                synchronized ((RetryTimer) this.target) {
                    RetryTimer retryTimer = (RetryTimer) this.target;
                    retryTimer.scheduled = false;
                    long now = retryTimer.clock.now();
                    long delay = now - retryTimer.lastActivityMs;
                    RetryTimer retryTimer3 = (RetryTimer) this.target;
                    // More than 2000 since the last activity starts the monitor, or cancels its
                    // subscription when the monitor is already active. Otherwise the check is
                    // rescheduled. For example, activity at 10000 and now at 11500 gives 1500,
                    // which reschedules.
                    if (delay > 2000L) {
                        MonitorTask monitorTask = retryTimer3.monitor;
                        if (!monitorTask.active) {
                            monitorTask.start();
                        } else {
                            Subscription subscription = monitorTask.subscription;
                            if (subscription != null) {
                                subscription.cancel();
                            }
                        }
                    } else {
                        retryTimer3.reschedule();
                    }
                }
                break;
            }
            case 2: {
                ScrollDriver scrollDriver = (ScrollDriver) this.target;
                ChipHost self = scrollDriver.view;
                ScrollState scroller = scrollDriver.scroller;
                if (scrollDriver.animating) {
                    // A reset restarts the scroller's timing from now, clears the stop time to -1,
                    // and sets stopValue to 0.5.
                    if (scrollDriver.needsReset) {
                        scrollDriver.needsReset = false;
                        long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                        scroller.startTime = currentAnimationTimeMillis;
                        scroller.stopTime = -1L;
                        scroller.deltaTime = currentAnimationTimeMillis;
                        scroller.stopValue = 0.5f;
                    }
                    // Scrolling continues while no stop time is set, or until the ramp-down after
                    // the stop has passed, and only while shouldAnimate allows it.
                    if ((scroller.stopTime <= 0 || AnimationUtils.currentAnimationTimeMillis() <= scroller.stopTime + scroller.rampDownDuration) && scrollDriver.shouldAnimate()) {
                        if (scrollDriver.needsCancel) {
                            scrollDriver.needsCancel = false;
                            long past = SystemClock.uptimeMillis();
                            // Action 3 is MotionEvent.ACTION_CANCEL. Sending it once cancels the
                            // view's ongoing touch handling before the list starts to scroll
                            // itself.
                            MotionEvent e2 = MotionEvent.obtain(past, past, 3, 0.0f, 0.0f, 0);
                            self.onTouchEvent(e2);
                            e2.recycle();
                        }
                        // deltaTime is 0 only if the scroller was never started, so a delta cannot
                        // be computed then.
                        if (scroller.deltaTime != 0) {
                            long now2 = AnimationUtils.currentAnimationTimeMillis();
                            float factor = scroller.getValueAt(now2);
                            long j = scroller.deltaTime;
                            long elapsed = now2 - j;
                            scroller.deltaTime = now2;
                            // 4f - 4f² is 0 at f = 0 and f = 1 and peaks at 1 when f = 0.5. For
                            // example, f = 0.25 gives 0.75; with elapsed 16 and velocityY 2, dy =
                            // (int)(16 × 0.75 × 2) = 24.
                            float distance = factor * 4.0f + ((-4.0f) * factor * factor);
                            int dy = (int) (elapsed * distance * scroller.velocityY);
                            scrollDriver.listView.scrollListBy(dy);
                            WeakHashMap animatorMap = ViewTags.animatorMap;
                            // Posting this same runnable again drives the scroll once per
                            // animation frame until the stop condition above fails.
                            self.postOnAnimation(this);
                        } else {
                            Asserts.fail("Cannot compute scroll delta before calling start()");
                        }
                    } else {
                        // Once stopped, the runnable is not posted again, so the frame loop ends
                        // here.
                        scrollDriver.animating = false;
                    }
                }
                break;
            }
            case 3: {
                FragmentHolder fragmentHolder = ((FragmentSource) this.target).fragmentHolder;
                // The state is created on first use, so it is never null after this branch.
                if (fragmentHolder.state == null) {
                    fragmentHolder.state = new FragmentState();
                }
                fragmentHolder.state.getClass();
                break;
            }
            case 4: {
                SideSheetState sheetState = (SideSheetState) this.target;
                // Clearing posted lets a later settle post this runnable again.
                sheetState.posted = false;
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) sheetState.behavior;
                DragHelper dragHelper = bottomSheetBehavior.O;
                // While the drag helper still reports settling, settleTo keeps moving toward the
                // same target state.
                if (dragHelper != null && dragHelper.continueSettling()) {
                    sheetState.settleTo(sheetState.targetState);
                } else if (bottomSheetBehavior.N == 2) {
                    bottomSheetBehavior.Q(sheetState.targetState);
                }
                break;
            }
            case 5:
                try {
                    androidx.activity.a.j((androidx.activity.a) this.target);
                } catch (IllegalStateException exception) {
                    // Only these two exact messages are swallowed. Any other IllegalStateException
                    // or NullPointerException is rethrown.
                    if (!TextUtils.equals(exception.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        throw exception;
                    }
                } catch (NullPointerException exception2) {
                    if (!TextUtils.equals(exception2.getMessage(), "Attempt to invoke virtual method 'android.os.Handler android.app.FragmentHostCallback.getHandler()' on a null object reference")) {
                        throw exception2;
                    }
                }
                break;
            case 6: {
                WorkerPool wadmApi = (WorkerPool) this.target;
                AtomicInteger atomicInteger = wadmApi.activeWorkers;
                String str = wadmApi.name;
                LinkedBlockingQueue<Runnable> runnableLinkedBlockingQueue = wadmApi.queue;
                try {
                    // poll does not block. With an empty queue this worker runs nothing and only
                    // logs.
                    Runnable runnable = (Runnable) runnableLinkedBlockingQueue.poll();
                    if (runnable != null) {
                        runnable.run();
                    } else {
                        int poolCount = WorkerPool.poolCount;
                        Logging.verbose("%s: Worker has nothing to run", str, WorkerPool.class);
                    }
                    // Each worker runs at most one queued runnable, then either retires or starts
                    // a replacement if work remains. For example, with two active workers and an
                    // empty queue after the run, it logs 1 worker left.
                    int workerCount = atomicInteger.decrementAndGet();
                    if (runnableLinkedBlockingQueue.isEmpty()) {
                        int poolCount = WorkerPool.poolCount;
                        Logging.debug(WorkerPool.class, "%s: worker finished; %d workers left", str, Integer.valueOf(workerCount));
                    } else {
                        wadmApi.startWorker();
                    }
                } catch (Throwable th) {
                    // The failure path does the same count update and hand-off before rethrowing,
                    // so a throwing task does not leave the worker count too high.
                    int workerCount2 = atomicInteger.decrementAndGet();
                    if (runnableLinkedBlockingQueue.isEmpty()) {
                        int poolCount = WorkerPool.poolCount;
                        Logging.debug(WorkerPool.class, "%s: worker finished; %d workers left", str, Integer.valueOf(workerCount2));
                    } else {
                        wadmApi.startWorker();
                    }
                    throw th;
                }
                break;
            }
            case 7:
                Logging.warn("e", "Attempting to drain the message queue after 100ms");
                ((com.facebook.react.devsupport.e) this.target).a();
                break;
            case 8: {
                ArrayList swapped;
                // Only the swap is done under the lock. Batches can be added to the other list
                // while this list executes.
                synchronized (((BatchSwapper) this.target).lock) {
                    BatchSwapper swapper = (BatchSwapper) this.target;
                    ArrayList previous = (ArrayList) swapper.active;
                    swapped = (ArrayList) swapper.pending;
                    swapper.active = swapped;
                    swapper.pending = previous;
                }
                // size is captured after the swap, so batches added during execution are not run
                // in this pass.
                int size = swapped.size();
                int index = 0;
                ArrayList current;
                while (true) {
                    current = (ArrayList) ((BatchSwapper) this.target).active;
                    if (index >= size) {
                        break;
                    }
                    ((Batch) current.get(index)).execute();
                    index++;
                }
                // The executed list is emptied; the next swap hands this list back as the pending
                // one.
                current.clear();
                break;
            }
            case 9: {
                DialogHost dialogHost = (DialogHost) this.target;
                dialogHost.dismissListener.onDismiss(dialogHost.dialog);
                break;
            }
            case 10: {
                DrawerHolder drawerHolder = (DrawerHolder) this.target;
                DrawerLayoutHost drawerLayoutHost = drawerHolder.drawerLayout;
                int displayedMargin = drawerHolder.dragHelper.edgeSize;
                // Gravity 3 is Gravity.LEFT and 5 is Gravity.RIGHT. The branch peeks whichever
                // drawer sits on this holder's edge.
                boolean ltr = drawerHolder.gravity == 3;
                View child = ltr ? drawerLayoutHost.findDrawer(3) : drawerLayoutHost.findDrawer(5);
                // For a left drawer 300 wide with an edge size of 20, the target left is -300 + 20
                // = -280. For a right drawer it is the parent's width minus 20.
                int offsetToReveal = ltr ? (child != null ? -child.getWidth() : 0) + displayedMargin : drawerLayoutHost.getWidth() - displayedMargin;
                // Sliding happens only when the drawer is still further hidden than the peek
                // position, and only when its lock mode is 0.
                if (child != null && ((ltr && child.getLeft() < offsetToReveal) || (!ltr && child.getLeft() > offsetToReveal))) {
                    if (drawerLayoutHost.getLockMode(child) != 0) {
                        break;
                    } else {
                        DrawerLayoutParams lp = (DrawerLayoutParams) child.getLayoutParams();
                        drawerHolder.dragHelper.smoothSlideViewTo(child, offsetToReveal, child.getTop());
                        lp.peeking = true;
                        drawerLayoutHost.invalidate();
                        // This holds the gravity of the opposite side, 5 for a left peek and 3 for
                        // a right one, so any drawer open there is closed.
                        int displayedMarginPixels = drawerHolder.gravity == 3 ? 5 : 3;
                        View currentlyOpenDrawer = drawerLayoutHost.findDrawer(displayedMarginPixels);
                        if (currentlyOpenDrawer != null) {
                            drawerLayoutHost.closeDrawer(currentlyOpenDrawer);
                        }
                        // ACTION_CANCEL is sent to every child only once. touchCancelled blocks
                        // repeats until something clears it.
                        if (!drawerLayoutHost.touchCancelled) {
                            long now3 = SystemClock.uptimeMillis();
                            MotionEvent event2 = MotionEvent.obtain(now3, now3, 3, 0.0f, 0.0f, 0);
                            int childCount = drawerLayoutHost.getChildCount();
                            for (int i4 = 0; i4 < childCount; i4++) {
                                drawerLayoutHost.getChildAt(i4).dispatchTouchEvent(event2);
                            }
                            event2.recycle();
                            drawerLayoutHost.touchCancelled = true;
                        }
                    }
                }
                break;
            }
            case 11: {
                ChipHost chipHost = (ChipHost) this.target;
                // The pending callback reference is cleared before the drawable state is
                // refreshed, marking that this post has already run.
                chipHost.pendingCallback = null;
                chipHost.drawableStateChanged();
                break;
            }
            case 12: {
                FadeHolder fader = (FadeHolder) this.target;
                ValueAnimator animator = fader.animator;
                int i5 = fader.state;
                // State 1 cancels the running animator and then fades out like state 2. Any other
                // state does nothing. For example, an animated value of 0.7 fades to 0 over 500
                // ms.
                if (i5 == 1) {
                    animator.cancel();
                } else if (i5 != 2) {
                    break;
                }
                // State 3 marks the fade-out in progress, so a repeat run of this branch does
                // nothing.
                fader.state = 3;
                animator.setFloatValues((Float) animator.getAnimatedValue(), 0.0f);
                animator.setDuration(500L);
                animator.start();
                break;
            }
            case 13: {
                Context context = ((FingerprintFragment) this.target).getContextOrNull();
                // Without a context the help string cannot be loaded, so the reset is skipped and
                // only a warning is logged.
                if (context == null) {
                    Log.w("FingerprintFragment", "Not resetting the dialog. Context is null.");
                } else {
                    ((FingerprintFragment) this.target).viewModel.setState(1);
                    ((FingerprintFragment) this.target).viewModel.setHelpMessage(context.getString(2131886249));
                }
                break;
            }
            case 14: {
                PendingStore client = (PendingStore) this.target;
                // flush is called only when something is pending.
                if (!client.pending.isEmpty()) {
                    client.flush();
                }
                break;
            }
            case 15:
                ((ToggleHost) this.target).refresh(true);
                break;
            case 17:
                releasePlayer();
                break;
            case 19: {
                Object newValue;
                synchronized (((androidx.lifecycle.b) this.target).a) {
                    // The value is taken and the field reset while holding the lock. The call that
                    // receives it runs after the lock is released.
                    newValue = ((androidx.lifecycle.b) this.target).f;
                    ((androidx.lifecycle.b) this.target).f = androidx.lifecycle.b.k;
                }
                ((androidx.lifecycle.b) this.target).j(newValue);
                break;
            }
            case 20: {
                UpdateNotifier notifier = (UpdateNotifier) this.target;
                notifier.dispatch();
                break;
            }
            case 21:
                drainPending();
                break;
            case 22:
                runPendingAnimations();
                break;
            case 23:
                // Exceptions from the wrapped runnable are logged and stop here. Errors and other
                // non-Exception throwables still propagate.
                try {
                    ((Runnable) this.target).run();
                } catch (Exception e6) {
                    JobLogger.error("Executor", "Background execution failure.", e6);
                }
                break;
            case 24: {
                SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) this.target;
                if (searchAutoComplete.g) {
                    ((InputMethodManager) searchAutoComplete.getContext().getSystemService("input_method")).showSoftInput(searchAutoComplete, 0);
                    searchAutoComplete.g = false;
                }
                break;
            }
            case 26:
                ((StaggeredGridLayoutManager) this.target).C0();
                break;
            case 27:
                ((PendingWork) this.target).perform();
                break;
            case 28:
                drainQueue();
                break;
            default: {
                // performClick is followed by jumpDrawablesToCurrentState, so the view's drawables
                // snap to their current state rather than animating.
                View view = ((TextInputLayout) this.target).c.g;
                view.performClick();
                view.jumpDrawablesToCurrentState();
                break;
            }
        }
    }

    /**
     * The target must have the type that the tag's branch casts to, or run() fails with a
     * ClassCastException.
     */
    public TaggedRunnable(int tag, Object target) {
        this.tag = tag;
        this.target = target;
    }
}
