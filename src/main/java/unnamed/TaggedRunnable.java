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

/**
 * A single Runnable that carries one of several deferred actions. The integer tag chooses the
 * action, and target is the object it acts on.
 */
public final class TaggedRunnable implements Runnable {
    public final int tag;
    public final Object target;

    /**
     * Tears down the player module in order. Callbacks and listeners are unregistered first, then
     * the shared session, its recorder files, display listener and playback controller are
     * released. The fields are nulled so a later release finds nothing left to undo.
     */
    private final void releasePlayer() {
        PlayerModule module = (PlayerModule) this.target;
        // Pending liveRing posts are removed first, so none run against the module while it is
        // being torn down.
        module.mainHandler.removeCallbacks(module.liveRing);
        Observer observer = ((PlayerModule) this.target).player;
        if (observer != null) {
            ((Application) observer.app).unregisterActivityLifecycleCallbacks(observer);
        }
        PlayerModule module2 = (PlayerModule) this.target;
        module2.player = null;
        AudioOutputMonitor monitor = module2.renderer;
        if (monitor != null) {
            ((Handler) monitor.handler).removeCallbacks((TaggedRunnable) monitor.simulationTask);
            ((AudioManager) monitor.audioManager).unregisterAudioDeviceCallback((DeviceCallback) monitor.deviceCallback);
        }
        PlayerModule module3 = (PlayerModule) this.target;
        module3.renderer = null;
        NotificationHelper helper = module3.trackSelector;
        if (helper != null) {
            CaptioningManager captioningManager = (CaptioningManager) helper.secondary;
            if (captioningManager != null) {
                captioningManager.removeCaptioningChangeListener((CaptionListener) helper.tertiary);
            }
        }
        ((PlayerModule) this.target).trackSelector = null;
        LiveStreamPlayer session = SurfaceSwitcher.session;
        if (session != null) {
            PlaybackController controller = session.controller;
            controller.removeListener(SurfaceSwitcher.listener);
            controller.verifyThread();
            controller.removeSurfaceCallbacks();
            controller.setVideoOutput(null);
            controller.setSurfaceSize(0, 0);
            Handler mainHandler = MainThread.handler;
            MainThread.cancel(FrameTask.INSTANCE);
            // The static session reference is cleared before stop(), so any later reader of
            // SurfaceSwitcher.session sees null rather than a session being torn down.
            SurfaceSwitcher.session = null;
            session.stop();
            LiveRecorder liveRecorder = session.recorder;
            liveRecorder.stopWriting();
            // The recorder is marked released and its executor stopped before the queue is
            // drained, so no new chunk is queued behind the drain loop.
            liveRecorder.released = true;
            liveRecorder.executor.shutdownNow();
            while (true) {
                RecordedChunk chunk = (RecordedChunk) liveRecorder.chunks.poll();
                if (chunk == null) {
                    break;
                }
                // A chunk whose stream fails to close is still deleted. Close errors are ignored
                // on purpose.
                try {
                    chunk.output.close();
                } catch (IOException e) {
                }
                chunk.file.delete();
            }
            File directory = liveRecorder.directory;
            File[] fileArrListFiles = directory.listFiles();
            // listFiles returns null when the directory is missing or cannot be read, and the
            // cleanup is then skipped.
            if (fileArrListFiles != null) {
                for (File it : fileArrListFiles) {
                    if (!HashUtils.equal(it, null)) {
                        String str = it.getName();
                        // Only leftover stream segments are removed.
                        if (str.endsWith(".ts")) {
                            it.delete();
                        }
                    }
                }
            }
            DisplayWatcher displayWatcher = session.displayWatcher;
            displayWatcher.displayManager.unregisterDisplayListener(displayWatcher.displayListener);
            controller = session.controller;
            HashSet modules = BuildInfo.modules;
            String modulesText;
            synchronized (BuildInfo.class) {
                modulesText = BuildInfo.modulesText;
            }
            MediaLog.info("ExoPlayerImpl", "Release " + Integer.toHexString(System.identityHashCode(controller)) + " [AndroidXMedia3/1.11.1] [" + LogTags.deviceInfo + "] [" + modulesText + "]");
            controller.verifyThread();
            controller.noisyReceiver.setEnabled(false);
            controller.wakeLock.setActive(false);
            controller.wifiLock.setActive(false);
            DeviceIdTracker deviceIdTracker = controller.deviceIdTracker;
            // unregisterDeviceIdChangeListener exists only from API 34. The context is held
            // weakly, and if it has been collected there is nothing left to unregister.
            if (deviceIdTracker != null && Build.VERSION.SDK_INT >= 34) {
                Context context = (Context) ((WeakReference) deviceIdTracker.contextRef).get();
                if (context != null) {
                    context.unregisterDeviceIdChangeListener((DeviceIdListener) deviceIdTracker.listener);
                }
            }
            ListenerBinding binding = controller.listenerBinding;
            ((HandlerHost) binding.handler).clear();
            ((PlaybackController) binding.player).removeListener((PlayerListener) binding.listener);
            LooperThread looperThread = controller.looperThread;
            boolean released;
            if (!looperThread.released && looperThread.looper.getThread().isAlive()) {
                looperThread.released = true;
                ClientCallback callback = new ClientCallback(looperThread.clock);
                looperThread.handler.obtain(7, callback).send();
                // The release is posted to the playback thread as message 7 and this thread then
                // blocks for at most releaseTimeoutMs. A looper that is already released or whose
                // thread has died counts as released, so nothing waits on it.
                released = callback.blockUntil(looperThread.releaseTimeoutMs);
            } else {
                released = true;
            }
            // A release that timed out is reported to listeners as event 10. This must happen
            // before listeners.release() below, because no event can be delivered after that.
            if (!released) {
                controller.listeners.sendEvent(10, new ListenerInvoker(17));
            }
            controller.listeners.release();
            controller.updateHandler.cancelAll();
            EventTracker eventTracker = controller.eventTracker;
            EventCollector eventCollector = controller.eventCollector;
            CopyOnWriteArrayList<Listener> handlers = (CopyOnWriteArrayList<Listener>) eventTracker.dispatcher.handlers;
            // CopyOnWriteArrayList iterates over a snapshot, so removing entries inside this loop
            // is allowed. Only handlers owned by this controller's event collector are removed.
            for (Listener listener : handlers) {
                if (listener.owner == eventCollector) {
                    listener.removed = true;
                    handlers.remove(listener);
                }
            }
            PlaybackState current = controller.playbackState;
            // A dirty state is settled before masking, so the mask is applied to the settled
            // state.
            if (current.dirty) {
                controller.playbackState = current.settle();
            }
            PlaybackState playbackState = PlaybackController.maskPlaybackState(controller.playbackState, 1);
            controller.playbackState = playbackState;
            PlaybackState playbackState2 = playbackState.copyWithLoadingPeriod(playbackState.periodId);
            controller.playbackState = playbackState2;
            // After release, nothing counts as buffered beyond the current position, and the total
            // buffered duration is 0.
            playbackState2.bufferedPositionUs = playbackState2.positionUs;
            controller.playbackState.totalBufferedDurationUs = 0L;
            EventCollector eventCollector2 = controller.eventCollector;
            HandlerHost handlerHost = eventCollector2.handler;
            handlerHost.post(new IndexedTask(18, eventCollector2));
            controller.removeSurfaceCallbacks();
            Surface surface = controller.surface;
            if (surface != null) {
                surface.release();
                controller.surface = null;
            }
            TextCues cues = ProcessTracker.empty;
            controller.released = true;
            // An empty timeline skips the check. Otherwise the current period must still be in the
            // timeline, or checkState fails with the uid, timeline class and period count.
            if (!controller.playbackState.timeline.isEmpty()) {
                PlaybackState checked = controller.playbackState;
                boolean found = checked.timeline.indexOfPeriod(checked.periodId.uid) != -1;
                Object[] args = new Object[3];
                PlaybackState latest = controller.playbackState;
                args[0] = latest.periodId.uid;
                args[1] = latest.timeline.getClass().getName();
                args[2] = controller.playbackState.timeline.getPeriodCount();
                Preconditions.checkState(String.format(Locale.US, "periodUid %s not found in timeline %s with size %d", args), found);
            }
        }
    }

    /**
     * Runs one pending reservation outside the lock, then either stops or hands itself on to the
     * background executor.
     */
    private final void drainPending() {
        Reservation cmd;
        int flags;
        PendingQueue pendingQueue = (PendingQueue) this.target;
        // The reservation and its status are taken and cleared together, and scheduled is reset,
        // so a new reservation can be scheduled while this one is being processed.
        synchronized (pendingQueue) {
            cmd = pendingQueue.pending;
            flags = pendingQueue.status;
            pendingQueue.pending = null;
            pendingQueue.scheduled = false;
        }
        if (Reservation.isValid(cmd)) {
            // The reservation is closed on both paths: through closeSafely before a failure is
            // rethrown, or through close after a successful run.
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
        // running is cleared and shouldRun checked under the same lock, so work that arrived
        // during processing starts a new drain instead of being lost.
        synchronized (pendingQueue2) {
            pendingQueue2.running = false;
            more = pendingQueue2.shouldRun();
        }
        if (more) {
            ((Executor) pendingQueue2.executors.background).execute(new TaggedRunnable(21, pendingQueue2));
        }
    }

    /**
     * Starts the queued item animations in stages. Removals start now, moves and changes wait for
     * the removals, and additions wait for all of them.
     */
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
            if (!noRemovals || !noMoves || !noAdds || !noChanges) {
                for (ViewHolderInfo viewHolderInfo : itemRemovals) {
                    View view = viewHolderInfo.itemView;
                    ViewPropertyAnimator animation = view.animate();
                    pendingAnimator.removeAnimations.add(viewHolderInfo);
                    animation.setDuration(removeDuration).alpha(0.0f).setListener(new RemoveListener(pendingAnimator, viewHolderInfo, animation, view)).start();
                }
                itemRemovals.clear();
                if (!noMoves) {
                    // Each batch is copied and the source list cleared, so new items can be queued
                    // while the batch is still running. The batch is kept in its list until its
                    // runner finishes it.
                    ArrayList<MoveInfo> moves = new ArrayList<>();
                    moves.addAll(itemMoves);
                    pendingAnimator.movesList.add(moves);
                    itemMoves.clear();
                    PendingRunner mover = new PendingRunner(pendingAnimator, moves, 0);
                    if (!noRemovals) {
                        // Moves and changes wait removeDuration when there are removals, so they
                        // begin once the removals have faded out. The post is made on the first
                        // item's view, which exists because the batch is not empty.
                        View view2 = moves.get(0).holder.itemView;
                        WeakHashMap animatorMap = ViewTags.animatorMap;
                        view2.postOnAnimationDelayed(mover, removeDuration);
                    } else {
                        mover.run();
                    }
                }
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
                    if (noRemovals && noMoves && noChanges) {
                        adder.run();
                    } else {
                        // Additions wait for the removals plus the longer of the move and change
                        // durations. For example, remove 120 ms, move 250 ms and no changes gives
                        // 0 + max(250, 0) + 120 = 370 ms.
                        long removeDelay = noRemovals ? 0L : removeDuration;
                        long moveDelay = noMoves ? 0L : pendingAnimator.moveDuration;
                        long changeDelay = noChanges ? 0L : pendingAnimator.changeDuration;
                        long totalDelay = Math.max(moveDelay, changeDelay) + removeDelay;
                        ViewHolderInfo holder = adds.get(0);
                        View view4 = holder.itemView;
                        WeakHashMap animatorMap3 = ViewTags.animatorMap;
                        view4.postOnAnimationDelayed(adder, totalDelay);
                    }
                }
            }
        }
        // This flag is cleared on every path, including when no animator is set.
        recyclerView.D0 = false;
    }

    /**
     * Runs tasks until the queue is empty. Each task is taken under the queue lock and run outside
     * it.
     */
    private final void drainQueue() {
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
            boolean loggable = TaskQueue.logger.isLoggable(Level.FINE);
            long startTime;
            if (loggable) {
                startTime = System.nanoTime();
                TaskLog.log(task, taskInfo, "starting");
            } else {
                // -1 is only a placeholder. The start time is read only when FINE logging is on.
                startTime = -1L;
            }
            try {
                TaskQueue.runTask(queue, task);
            } catch (Throwable e) {
                // Keep the queue draining on another thread before the failure propagates.
                try {
                    ((ThreadPoolExecutor) queue.backend.executor).execute(this);
                    // Draining continues through the executor on another thread, and the failure
                    // then ends this loop. The finally block still logs the failed run.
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
                // The callback is unscheduled before invalidating, so it is not still pending when
                // the redraw happens.
                drawable.unscheduleSelf(this);
                drawable.invalidateSelf();
                break;
            }
            case 1: {
                synchronized ((RetryTimer) this.target) {
                    RetryTimer retryTimer = (RetryTimer) this.target;
                    // scheduled is cleared under the lock, so reschedule or another poster can
                    // post this runnable again.
                    retryTimer.scheduled = false;
                    long now = retryTimer.clock.now();
                    long delay = now - retryTimer.lastActivityMs;
                    RetryTimer retryTimer3 = (RetryTimer) this.target;
                    // The monitor is acted on only after more than 2000 ms without activity. For
                    // example, last activity at 1000 ms and now 3500 ms gives 2500 > 2000. It is
                    // started if idle, and otherwise its subscription is cancelled. A shorter gap
                    // only reschedules the check.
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
                    // The first frame after a reset sets the start time and the delta base, and
                    // clears any stop time.
                    if (scrollDriver.needsReset) {
                        scrollDriver.needsReset = false;
                        long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                        scroller.startTime = currentAnimationTimeMillis;
                        scroller.stopTime = -1L;
                        scroller.deltaTime = currentAnimationTimeMillis;
                        scroller.stopValue = 0.5f;
                    }
                    // Scrolling continues until a stop has been requested and its ramp-down has
                    // passed, or until shouldAnimate returns false.
                    if ((scroller.stopTime <= 0 || AnimationUtils.currentAnimationTimeMillis() <= scroller.stopTime + scroller.rampDownDuration) && scrollDriver.shouldAnimate()) {
                        if (scrollDriver.needsCancel) {
                            scrollDriver.needsCancel = false;
                            long past = SystemClock.uptimeMillis();
                            // A single ACTION_CANCEL (action 3) is sent before scrolling starts,
                            // so the view ends the touch gesture in progress.
                            MotionEvent e2 = MotionEvent.obtain(past, past, 3, 0.0f, 0.0f, 0);
                            self.onTouchEvent(e2);
                            e2.recycle();
                        }
                        // A deltaTime of 0 means no start has been recorded, and the delta cannot
                        // be computed.
                        if (scroller.deltaTime != 0) {
                            long now2 = AnimationUtils.currentAnimationTimeMillis();
                            float factor = scroller.getValueAt(now2);
                            long j = scroller.deltaTime;
                            long elapsed = now2 - j;
                            scroller.deltaTime = now2;
                            // 4f - 4f² peaks at 1 when f is 0.5 and is 0 when f is 0 or 1. For
                            // example, f = 0.25 gives 0.75, and 16 ms at velocityY 0.5 then
                            // scrolls (int) (16 * 0.75 * 0.5) = 6 px.
                            float distance = factor * 4.0f + ((-4.0f) * factor * factor);
                            int dy = (int) (elapsed * distance * scroller.velocityY);
                            scrollDriver.listView.scrollListBy(dy);
                            WeakHashMap animatorMap = ViewTags.animatorMap;
                            self.postOnAnimation(this);
                        } else {
                            Asserts.fail("Cannot compute scroll delta before calling start()");
                        }
                    } else {
                        scrollDriver.animating = false;
                    }
                }
                break;
            }
            case 3: {
                FragmentHolder fragmentHolder = ((FragmentSource) this.target).fragmentHolder;
                if (fragmentHolder.state == null) {
                    fragmentHolder.state = new FragmentState();
                }
                fragmentHolder.state.getClass();
                break;
            }
            case 4: {
                SideSheetState sheetState = (SideSheetState) this.target;
                // posted is cleared first, so settleTo can post this runnable again for the next
                // step.
                sheetState.posted = false;
                BottomSheetBehavior bottomSheetBehavior = (BottomSheetBehavior) sheetState.behavior;
                DragHelper dragHelper = bottomSheetBehavior.O;
                // Settling is stepped again while the drag helper still reports movement. Once it
                // stops, the target state is applied only when N is 2.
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
                    // Only these two exceptions are swallowed, and only when the message matches
                    // exactly. Any other message or exception type is rethrown.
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
                    Runnable runnable = (Runnable) runnableLinkedBlockingQueue.poll();
                    if (runnable != null) {
                        runnable.run();
                    } else {
                        int poolCount = WorkerPool.poolCount;
                        Logging.verbose("%s: Worker has nothing to run", str, WorkerPool.class);
                    }
                    // The worker count is decremented exactly once per run, on both paths. If work
                    // is still queued, another worker is started before a failure is rethrown.
                    int workerCount = atomicInteger.decrementAndGet();
                    if (runnableLinkedBlockingQueue.isEmpty()) {
                        int poolCount = WorkerPool.poolCount;
                        Logging.debug(WorkerPool.class, "%s: worker finished; %d workers left", str, Integer.valueOf(workerCount));
                    } else {
                        wadmApi.startWorker();
                    }
                } catch (Throwable th) {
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
                // Double buffering. Active and pending are swapped under the lock, and the swapped
                // batches run outside it, so new batches can be added to pending meanwhile.
                synchronized (((BatchSwapper) this.target).lock) {
                    BatchSwapper swapper = (BatchSwapper) this.target;
                    ArrayList previous = (ArrayList) swapper.active;
                    swapped = (ArrayList) swapper.pending;
                    swapper.active = swapped;
                    swapper.pending = previous;
                }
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
                // The list just executed is cleared, so it can be reused as the pending list at
                // the next swap.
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
                // Gravity 3 is left and 5 is right.
                boolean ltr = drawerHolder.gravity == 3;
                View child = ltr ? drawerLayoutHost.findDrawer(3) : drawerLayoutHost.findDrawer(5);
                // The drawer slides until only the edge width is visible. For example, a left
                // drawer 300 px wide with a 20 px edge goes to -280. A right drawer in a 1080 px
                // parent goes to 1060.
                int offsetToReveal = ltr ? (child != null ? -child.getWidth() : 0) + displayedMargin : drawerLayoutHost.getWidth() - displayedMargin;
                if (child != null && ((ltr && child.getLeft() < offsetToReveal) || (!ltr && child.getLeft() > offsetToReveal))) {
                    // A drawer with a lock mode other than 0 does not peek.
                    if (drawerLayoutHost.getLockMode(child) != 0) {
                        break;
                    } else {
                        DrawerLayoutParams lp = (DrawerLayoutParams) child.getLayoutParams();
                        drawerHolder.dragHelper.smoothSlideViewTo(child, offsetToReveal, child.getTop());
                        lp.peeking = true;
                        drawerLayoutHost.invalidate();
                        // Despite its name, this holds the gravity of the opposite side, so that
                        // drawer is closed while this one peeks.
                        int displayedMarginPixels = drawerHolder.gravity == 3 ? 5 : 3;
                        View currentlyOpenDrawer = drawerLayoutHost.findDrawer(displayedMarginPixels);
                        if (currentlyOpenDrawer != null) {
                            drawerLayoutHost.closeDrawer(currentlyOpenDrawer);
                        }
                        // Children receive a cancel event only once. touchCancelled blocks
                        // repeats.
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
                // The pending callback is cleared first, so the state refresh can post a new one.
                chipHost.pendingCallback = null;
                chipHost.drawableStateChanged();
                break;
            }
            case 12: {
                FadeHolder fader = (FadeHolder) this.target;
                ValueAnimator animator = fader.animator;
                int i5 = fader.state;
                // In state 1 the running animation is cancelled and then faded out. State 2 fades
                // out directly, and any other state does nothing.
                if (i5 == 1) {
                    animator.cancel();
                } else if (i5 != 2) {
                    break;
                }
                fader.state = 3;
                // The fade starts from the current animated value, so it does not jump. The
                // animator must hold Float values for this cast to succeed.
                animator.setFloatValues((Float) animator.getAnimatedValue(), 0.0f);
                animator.setDuration(500L);
                animator.start();
                break;
            }
            case 13: {
                Context context = ((FingerprintFragment) this.target).getContextOrNull();
                // The dialog is reset only while a context is available, because the help text
                // needs it.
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
                // Flushing is skipped when nothing is pending.
                if (!client.pending.isEmpty()) {
                    client.flush();
                }
                break;
            }
            case 15:
                ((ToggleHost) this.target).refresh(true);
                break;
            case 16: {
                // Periodic status poll, re-posted every 250 ms.
                ProbeResult probeOk = ProbeResult.OK;
                ProbeResult probeFailed = ProbeResult.FAILED;
                SilentFailure silent = SilentFailure.SILENT;
                PlaybackType playbackType = PlaybackType.REAL;
                LiveStreamPlayer player = (LiveStreamPlayer) this.target;
                TimestampLogger item = player.source;
                // With no source the whole tick is skipped, but the poll is still re-posted, so it
                // keeps running until its callbacks are removed.
                if (item != null) {
                    long now = SystemClock.elapsedRealtime();
                    double buffered = player.controller.bufferedAheadMs() / 1000.0;
                    // The buffered figure is sent when it moves by 0.1 s or more, or at least once
                    // per 1000 ms. For example, 3.42 s to 3.47 s with 400 ms elapsed sends
                    // nothing.
                    if (Math.abs(buffered - player.lastBufferedSecs) >= 0.1 || now - player.lastBufferedAt >= 1000L) {
                        player.lastBufferedSecs = buffered;
                        player.lastBufferedAt = now;
                        player.emit("buffered", new Pair("secs", Double.valueOf(buffered)));
                    }
                    AudioSinkState audioSink = player.audioSink;
                    if (audioSink != null) {
                        if (player.audioGuard) {
                            JobLogger.guardEnabled = !Log.isLoggable("LegatoAudioGuard", 7);
                            // isLoggable is true for every level at or above the tag's configured
                            // level. So simOn holds only when the level for this tag is set to
                            // exactly DEBUG: DEBUG passes and VERBOSE does not.
                            boolean simOn = Log.isLoggable("LegatoAudioSim", 3) && !Log.isLoggable("LegatoAudioSim", 2);
                            // The flag is logged and acted on only when it changes, not on every
                            // tick. Turning it on while in REAL mode also queues a RENEW command.
                            if (simOn != JobLogger.simulateStuck) {
                                JobLogger.simulateStuck = simOn;
                                Log.w("LegatoAudioSim", simOn ? "audio output stuck (simulated)" : "audio output working again (simulated)");
                                if (JobLogger.simulateStuck && audioSink.mode == playbackType) {
                                    audioSink.commands.add(SilentFailure.RENEW);
                                }
                            }
                        }
                        PlaybackType mode = audioSink.mode;
                        boolean configured = audioSink.configured;
                        boolean playRequested = audioSink.playRequested;
                        long positionUs = audioSink.positionUs;
                        long positionMovedAt = audioSink.positionMovedAt;
                        long inputRefusedAt = audioSink.inputRefusedAt;
                        long checkAtMs = audioSink.probeStartedAt;
                        long probeFirstUs = audioSink.probeFirstUs;
                        long probeLastUs = audioSink.probeLastUs;
                        boolean probeError = audioSink.probeError;
                        StuckDetector detector = player.stuckDetector;
                        boolean playing = player.controller.isPlaying();
                        long bufferedMs = player.controller.bufferedAheadMs();
                        StuckWindow stuck = null;
                        // Stuck detection needs all of these: REAL mode, playing, configured, play
                        // requested, a known position, at least 1000 ms buffered ahead, and a
                        // recorded input refusal.
                        if (mode == playbackType && playing && configured && playRequested && positionUs != Long.MIN_VALUE && bufferedMs >= 1000L && inputRefusedAt >= 0L) {
                            long frozenMs = now - positionMovedAt;
                            long refusedMs = now - inputRefusedAt;
                            // A frozen position is reported once per value of positionMovedAt, so
                            // a long stall gives one report, not one every 250 ms. For example,
                            // with movement last seen at 10000 ms and input refused since 12500
                            // ms, the first tick at or after 14000 ms reports 4000 ms frozen and
                            // 1500 ms refused.
                            if (frozenMs >= 4000L && refusedMs >= 1000L && detector.lastReportedAt != positionMovedAt) {
                                detector.lastReportedAt = positionMovedAt;
                                stuck = new StuckWindow(frozenMs, refusedMs, positionUs);
                            }
                        }
                        if (stuck != null) {
                            player.stuckCount++;
                            boolean guarded = player.enableSilentClock();
                            if (guarded) {
                                audioSink.commands.add(silent);
                            }
                            long bufferedNow = player.controller.bufferedAheadMs();
                            // byteRate is the byte delta across four ticks, about one second, so
                            // this gives kbit/s. For example, 250000 bytes gives 250000 * 8 / 1000
                            // = 2000.
                            long kbps = player.byteRate * 8L / 1000L;
                            String guardNote = guarded ? "silent clock, the stream untouched" : "guard off";
                            Log.w("LegatoExo", StringHelper.prefixed(stuck.frozenMs, "audio output not taking sound: position frozen ", " ms at ")
                                    .append(stuck.positionUs / 1000L).append(" ms, input refused ").append(stuck.refusedMs)
                                    .append(" ms; playing with ").append(bufferedNow).append(" ms buffered, ").append(kbps)
                                    .append(" kbit/s arriving; ").append(guardNote).toString());
                            String stuckLine = StringHelper.join(player.stuckCount, player.generation, "audio stuck #", " gen=");
                            if (Log.isLoggable("LegatoZap", 3)) {
                                Log.d("LegatoZap", TextJoin.concat("surface ", stuckLine, " t=", SystemClock.elapsedRealtime()));
                            }
                            player.emitAudioEvent("stuck", new Pair("frozenMs", Long.valueOf(stuck.frozenMs)), new Pair("positionMs", Long.valueOf(stuck.positionUs / 1000L)), new Pair("bufferedMs", Long.valueOf(player.controller.bufferedAheadMs())), new Pair("kbps", Long.valueOf(player.byteRate * 8L / 1000L)), new Pair("guarded", Boolean.valueOf(guarded)));
                        }
                        ProbeResult proc;
                        if (mode == PlaybackType.PROBE && checkAtMs >= 0L) {
                            if (!probeError) {
                                // The probe passes once the position has moved at least 500000 µs
                                // (500 ms) between its first and last sample. It stays undecided
                                // (null) for the first 2500 ms, fails after that, and fails at
                                // once on a probe error.
                                if (probeFirstUs != Long.MIN_VALUE && probeLastUs != Long.MIN_VALUE && probeLastUs - probeFirstUs >= 500000L) {
                                    proc = probeOk;
                                } else if (now - checkAtMs < 2500L) {
                                    proc = null;
                                } else {
                                    proc = probeFailed;
                                }
                            } else {
                                proc = probeFailed;
                            }
                        } else {
                            proc = null;
                        }
                        // Each probe window, keyed by its start time, is reported and answered
                        // with exactly one command: REAL on success, SILENT on failure.
                        if (proc != null && player.lastProbeAt != checkAtMs) {
                            player.lastProbeAt = checkAtMs;
                            boolean proc2 = proc == probeOk;
                            audioSink.commands.add(proc2 ? SilentFailure.REAL : silent);
                            long moved = (probeFirstUs == Long.MIN_VALUE || probeLastUs == Long.MIN_VALUE) ? 0L : (probeLastUs - probeFirstUs) / 1000L;
                            Log.i("LegatoExo", "audio output probe: " + (proc2 ? "takes sound again, back to it" : "still not taking sound") + " (moved " + moved + " ms in " + (now - checkAtMs) + " ms)");
                            String probeLine = "audio probe " + (proc2 ? "ok" : "failed") + " gen=" + player.generation;
                            if (Log.isLoggable("LegatoZap", 3)) {
                                Log.d("LegatoZap", TextJoin.concat("surface ", probeLine, " t=", SystemClock.elapsedRealtime()));
                            }
                            player.emitAudioEvent("probe", new Pair("ok", Boolean.valueOf(proc2)), new Pair("advancedMs", Long.valueOf(moved)), new Pair("windowMs", Long.valueOf(now - checkAtMs)));
                        }
                    }
                    // trackLive runs only after a live start time has been recorded.
                    if (player.liveStartMs > 0L && player.tickCount % 4 == 0) {
                        player.trackLive(now);
                    }
                    // Surface reporting takes priority. The direct-mode line is logged only at
                    // DEBUG and at most once per 1000 ms.
                    if (player.surfaceTarget != null) {
                        player.reportSurface(now, false);
                    } else if (item.direct && Log.isLoggable("LegatoZap", 3) && now - player.lastDirectLogAt >= 1000L) {
                        player.lastDirectLogAt = now;
                        String directLine = "direct gen=" + player.generation + " ahead=" + String.format("%.2f", Arrays.copyOf(new Object[]{Double.valueOf(player.controller.bufferedAheadMs() / 1000.0)}, 1)) + " state=" + player.controller.getState();
                        if (Log.isLoggable("LegatoZap", 3)) {
                            Log.d("LegatoZap", TextJoin.concat("surface ", directLine, " t=", SystemClock.elapsedRealtime()));
                        }
                    }
                    // tickCount is incremented before this test, while the trackLive test above
                    // reads it before the increment, so the two never fall on the same tick. For
                    // example, at count 0 trackLive runs and the count becomes 1, and at count 3
                    // the count becomes 4 and stats are sent. Each still runs once every four
                    // ticks, which is about once a second at 250 ms.
                    if (++player.tickCount % 4 == 0) {
                        long totalBytes = player.bytesLoaded.get();
                        long delta = totalBytes - player.lastBytes;
                        // A negative delta, meaning the byte counter went backwards, is clamped to
                        // 0 so the rate is never negative.
                        player.byteRate = delta < 0L ? 0L : delta;
                        player.lastBytes = totalBytes;
                        PlaybackController it = player.controller;
                        it.verifyThread();
                        ImageDimensions video = it.videoFormat;
                        it.verifyThread();
                        ImageDimensions audio = it.audioFormat;
                        it.verifyThread();
                        SyncLock counters = it.videoCounters;
                        HashMap<String, Object> stats = new HashMap<>();
                        stats.put("atMs", now);
                        stats.put("bytes", player.bytesLoaded.get());
                        it.verifyThread();
                        stats.put("loading", it.playbackState.loading);
                        stats.put("bufferedPositionMs", it.getBufferedPosition());
                        stats.put("speed", (double) it.getParameters().speed);
                        TimestampLogger eventAt = player.source;
                        stats.put("kind", eventAt != null ? eventAt.kind : null);
                        if (video != null) {
                            int width = video.width;
                            stats.put("width", width <= 0 ? null : Integer.valueOf(width));
                            int height = video.height;
                            stats.put("height", height <= 0 ? null : Integer.valueOf(height));
                            float frameRate = video.frameRate;
                            Float fps = frameRate > 0.0f ? Float.valueOf(frameRate) : null;
                            stats.put("fps", fps != null ? Double.valueOf(fps.floatValue()) : null);
                            stats.put("videoMime", video.mimeType);
                            stats.put("videoCodecs", video.codecs);
                            // The peak bitrate is preferred, and the average is used only when the
                            // peak is not positive. Non-positive results are sent as null.
                            int bitrate = video.peakBitrate;
                            Integer bitrate2 = bitrate > 0 ? Integer.valueOf(bitrate) : null;
                            if (bitrate2 == null) {
                                int bitrate3 = video.averageBitrate;
                                bitrate2 = bitrate3 > 0 ? Integer.valueOf(bitrate3) : null;
                            }
                            stats.put("videoBitrate", bitrate2);
                            ColorSpec color = video.colorInfo;
                            if (color != null) {
                                int transfer = color.transfer;
                                // -1 means unset for these color fields and is sent as null.
                                stats.put("colorTransfer", transfer == -1 ? null : Integer.valueOf(transfer));
                                int space = color.space;
                                stats.put("colorSpace", space == -1 ? null : Integer.valueOf(space));
                                int bitDepth = color.bitDepth;
                                stats.put("bitDepth", bitDepth == -1 ? null : Integer.valueOf(bitDepth));
                            }
                        }
                        String videoDecoder = player.videoDecoder;
                        if (videoDecoder != null) {
                            stats.put("videoDecoder", videoDecoder);
                            HashMap hardwareCache = player.hardwareCache;
                            // The result is cached per decoder name, so the codec list is scanned
                            // at most once per name.
                            Object cached = hardwareCache.get(videoDecoder);
                            if (cached == null) {
                                boolean hardwareAccelerated;
                                if (Build.VERSION.SDK_INT >= 29) {
                                    try {
                                        // The full codec list (ALL_CODECS) is used so that the
                                        // decoder in use is found even if it is not a regular
                                        // codec. isHardwareAccelerated needs API 29.
                                        MediaCodecInfo[] codecInfos = new MediaCodecList(1).getCodecInfos();
                                        MediaCodecInfo info = null;
                                        for (MediaCodecInfo candidate : codecInfos) {
                                            if (HashUtils.equal(candidate.getName(), videoDecoder)) {
                                                info = candidate;
                                                break;
                                            }
                                        }
                                        if (info != null) {
                                            hardwareAccelerated = info.isHardwareAccelerated();
                                        } else {
                                            // When the codec is not listed, the answer falls back
                                            // to the name. A lower-cased name such as
                                            // "omx.google.h264.decoder" matches a software prefix,
                                            // so it gives false.
                                            String lower = videoDecoder.toLowerCase(Locale.ROOT);
                                            hardwareAccelerated = !(StringPrefix.startsWith(lower, "omx.google.", false) || StringPrefix.startsWith(lower, "c2.android.", false) || StringPrefix.startsWith(lower, "omx.ffmpeg.", false) || StringPrefix.startsWith(lower, "ffmpeg", false) || StringSearch.contains(lower, ".sw.", false) || lower.endsWith(".sw"));
                                        }
                                    } catch (RuntimeException e3) {
                                        String lower2 = videoDecoder.toLowerCase(Locale.ROOT);
                                        hardwareAccelerated = !(StringPrefix.startsWith(lower2, "omx.google.", false) || StringPrefix.startsWith(lower2, "c2.android.", false) || StringPrefix.startsWith(lower2, "omx.ffmpeg.", false) || StringPrefix.startsWith(lower2, "ffmpeg", false) || StringSearch.contains(lower2, ".sw.", false) || lower2.endsWith(".sw"));
                                    }
                                } else {
                                    String lower3 = videoDecoder.toLowerCase(Locale.ROOT);
                                    hardwareAccelerated = !(StringPrefix.startsWith(lower3, "omx.google.", false) || StringPrefix.startsWith(lower3, "c2.android.", false) || StringPrefix.startsWith(lower3, "omx.ffmpeg.", false) || StringPrefix.startsWith(lower3, "ffmpeg", false) || StringSearch.contains(lower3, ".sw.", false) || lower3.endsWith(".sw"));
                                }
                                Boolean bool = Boolean.valueOf(hardwareAccelerated);
                                hardwareCache.put(videoDecoder, bool);
                                cached = bool;
                            }
                            stats.put("hardwareDecoding", (Boolean) cached);
                        }
                        if (counters != null) {
                            stats.put("droppedFrames", counters.droppedFrames);
                            stats.put("renderedFrames", counters.renderedFrames);
                            stats.put("skippedFrames", counters.skippedFrames);
                        }
                        if (audio != null) {
                            stats.put("audioMime", audio.mimeType);
                            int channels = audio.channelCount;
                            stats.put("channels", channels <= 0 ? null : Integer.valueOf(channels));
                            int sampleRate = audio.sampleRate;
                            stats.put("sampleRate", sampleRate <= 0 ? null : Integer.valueOf(sampleRate));
                            int bitrate4 = audio.peakBitrate;
                            Integer bitrate5 = bitrate4 > 0 ? Integer.valueOf(bitrate4) : null;
                            if (bitrate5 == null) {
                                int bitrate6 = audio.averageBitrate;
                                bitrate5 = bitrate6 > 0 ? Integer.valueOf(bitrate6) : null;
                            }
                            stats.put("audioBitrate", bitrate5);
                        }
                        String audioDecoder = player.audioDecoder;
                        if (audioDecoder != null) {
                            stats.put("audioDecoder", audioDecoder);
                        }
                        int encoding = player.audioEncoding;
                        // -1 means the encoding is unknown, and the key is then left out. The
                        // listed encoding values report true and all others report false.
                        if (encoding != -1) {
                            stats.put("passthrough", encoding == 5 || encoding == 6 || encoding == 7 || encoding == 8 || encoding == 14 || encoding == 30 || encoding == 17 || encoding == 18);
                        }
                        MediaTimeline timeline = it.getTimeline();
                        Object itemTag;
                        if (timeline.isEmpty()) {
                            itemTag = null;
                        } else {
                            itemTag = timeline.getWindow(it.getWindowIndex(), it.window, 0L).tag;
                        }
                        if (itemTag instanceof SegmentInfo) {
                            long microseconds = ((SegmentInfo) itemTag).configuration.segmentDurationUs;
                            if (microseconds > 0L) {
                                // Converts µs to seconds. For example, 6000000 µs gives 6.0.
                                stats.put("segmentSecs", microseconds / 1000000.0);
                            }
                        }
                        player.emit("stats", new Pair("stats", stats));
                        if (player.loudness.config.enabled) {
                            double momentary = player.loudness.momentary;
                            // The comparison is false for NaN and for both infinities, so those
                            // are sent as null rather than as non-finite numbers.
                            Double momentaryValue = Math.abs(momentary) <= Double.MAX_VALUE ? Double.valueOf(momentary) : null;
                            Pair momentaryPair = new Pair("momentary", momentaryValue);
                            double shortTerm = player.loudness.shortTerm;
                            Double shortTermValue = Math.abs(shortTerm) <= Double.MAX_VALUE ? Double.valueOf(shortTerm) : null;
                            player.emit("sound", momentaryPair, new Pair("shortTerm", shortTermValue));
                        }
                        if (!item.direct) {
                            long duration = player.controller.getDuration();
                            Double positionSecs = player.controller.getPosition() / 1000.0;
                            Pair positionPair = new Pair("secs", positionSecs);
                            // This sentinel marks an unknown duration, which is sent as null
                            // instead of a huge negative number of seconds.
                            Double durationSecs = duration != -9223372036854775807L ? Double.valueOf(duration / 1000.0) : null;
                            player.emit("position", positionPair, new Pair("durationSecs", durationSecs));
                        }
                    }
                }
                ((LiveStreamPlayer) this.target).handler.postDelayed(this, 250L);
                break;
            }
            case 17:
                releasePlayer();
                break;
            case 19: {
                Object newValue;
                // The pending value is taken and f is reset to k under lock a, and the value is
                // then delivered outside the lock.
                synchronized (((androidx.lifecycle.b) this.target).a) {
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
                try {
                    ((Runnable) this.target).run();
                } catch (Exception e6) {
                    JobLogger.error("Executor", "Background execution failure.", e6);
                }
                break;
            case 24: {
                SearchView.SearchAutoComplete searchAutoComplete = (SearchView.SearchAutoComplete) this.target;
                // The keyboard request runs once: it is made only while g is set, and g is then
                // cleared.
                if (searchAutoComplete.g) {
                    ((InputMethodManager) searchAutoComplete.getContext().getSystemService("input_method")).showSoftInput(searchAutoComplete, 0);
                    searchAutoComplete.g = false;
                }
                break;
            }
            case 25: {
                AudioOutputMonitor monitor = (AudioOutputMonitor) this.target;
                // The check runs every 250 ms until releasePlayer removes this callback from the
                // monitor's handler.
                AudioOutputMonitor.check(monitor);
                ((Handler) monitor.handler).postDelayed(this, 250L);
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
            // Every tag not listed above falls through to this case.
            default: {
                View view = ((TextInputLayout) this.target).c.g;
                view.performClick();
                view.jumpDrawablesToCurrentState();
                break;
            }
        }
    }

    /**
     * The tag selects the action in run, and target must be of the type that case casts to.
     */
    public TaggedRunnable(int tag, Object target) {
        this.tag = tag;
        this.target = target;
    }
}
