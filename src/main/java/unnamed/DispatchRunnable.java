package unnamed;

import android.app.Application;
import android.app.job.JobParameters;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;

import com.amazon.device.iap.model.RequestId;
import com.facebook.react.bridge.JavaScriptExecutorFactory;
import com.facebook.react.bridge.ReactMarker;
import com.facebook.react.bridge.ReactMarkerConstants;
import com.facebook.react.bridge.queue.MessageQueueThreadImpl;
import com.facebook.react.common.futures.SimpleSettableFuture;
import com.facebook.react.runtime.ReactHostImpl;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoSchedulerService;
import com.swmansion.reanimated.pseudoSelectors.PseudoSelectorManager;

import io.github.expo.modules.v2.react.ReactJSScheduler;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Runs one of many small jobs chosen by taskKind, casting primary and secondary to the types that
 * kind expects. A kind paired with the wrong argument types fails with ClassCastException only
 * when run() is called. Any kind outside 0 to 28 falls to the default branch.
 */
public final class DispatchRunnable implements Runnable {
    public final int taskKind;

    public final Object primary;
    public final Object secondary;

    /**
     * The third argument is dropped, and primary comes last here but first in the other
     * constructor.
     */
    public DispatchRunnable(int kind, Serializable secondary, Object ignored, Object primary) {
        this.taskKind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }

    @Override
    public final void run() {
        // Only kind 21 reads this; it becomes 1 when the period is treated as live.
        int flag = 0;
        switch (this.taskKind) {
            case 0: {
                Application app = (Application) primary;
                AttributesCallback callback = (AttributesCallback) secondary;
                callback.invoke(AttributeMaps.wrap(MapBuilders.mapOf(new Pair[]{
                        new Pair(IdentityAttribute.INSTANCE.key, AppIdentity.of(app)),
                        new Pair(FirstFlagAttribute.INSTANCE.key, "true"),
                        new Pair(SecondFlagAttribute.INSTANCE.key, "true")})));
                break;
            }
            case 1: {
                ResultSink sink = (ResultSink) primary;
                sink.deliver((DeliveryKey) secondary, Unit.INSTANCE);
                break;
            }
            case 2: {
                MediaIdTracker wrapper = (MediaIdTracker) primary;
                String playlistMediaId = (String) secondary;
                // The set is changed only after this check on the owner, and rescheduling happens
                // only while a session exists.
                Checks.verify(wrapper.owner);
                ((HashSet) wrapper.mediaIds).remove(playlistMediaId);
                if (((ActiveSession) wrapper.activeSession) != null) {
                    // Long.MIN_VALUE + 1, the same sentinel that kind 21 compares the duration
                    // against.
                    wrapper.schedule(-9223372036854775807L);
                }
                break;
            }
            case 3: {
                DownloadHelper downloadHelper = (DownloadHelper) primary;
                DownloadRequest exoDownload = (DownloadRequest) secondary;
                ObjectRef playlistManager = downloadHelper.controllerRef;
                Uri uri = exoDownload.uri;
                DownloadController manager = (DownloadController) playlistManager.value;
                DownloadEntry downloadInfo = (DownloadEntry) manager.state.downloadsByUri.get(uri);
                if (downloadInfo != null) {
                    DownloadEntry.refresh(downloadInfo, uri, true);
                    break;
                }
                break;
            }
            case 4: {
                Function1 callback = (Function1) primary;
                callback.invoke((Drawable) secondary);
                break;
            }
            case 5: {
                JobInfoSchedulerService service = (JobInfoSchedulerService) primary;
                JobParameters params = (JobParameters) secondary;
                service.jobFinished(params, false);
                break;
            }
            case 6: {
                GenerationCheck reaper = (GenerationCheck) primary;
                ZapSession session = (ZapSession) secondary;
                // Reports only for the current generation, only once per session, and only with a
                // live connection; a stale or repeated callback does nothing.
                if (reaper.generation == session.generation && !session.responded && session.connection != null) {
                    session.responded = true;
                    // elapsedRealtime is monotonic, so the latency cannot go negative when the
                    // wall clock changes.
                    long latencyMs = SystemClock.elapsedRealtime() - session.openedAtMs;
                    int generation = session.generation;
                    // Level 3 is Log.DEBUG.
                    if (Log.isLoggable("LegatoZap", 3)) {
                        Log.d("LegatoZap", "response gen=" + generation + " +" + latencyMs + "ms t=" + SystemClock.elapsedRealtime());
                    }
                    session.emit("opened", new Pair[]{new Pair("ms", Long.valueOf(latencyMs))});
                    break;
                }
                break;
            }
                }
                break;
            }
            case 9: {
                AtomicReference rejectionFailure = (AtomicReference) primary;
                CountDownLatch done = (CountDownLatch) secondary;
                IllegalStateException cancelled =
                        new IllegalStateException("JavaScript heap work was cancelled before it could run.");
                // Records the cancellation unless a failure is already stored.
                while (!rejectionFailure.compareAndSet(null, cancelled) && rejectionFailure.get() == null) {
                }
                // Counted down on every path so waiters on the latch are released.
                done.countDown();
                break;
            }
            case 10: {
                ((MetricsSessionReporter) this.primary).playbackSession.reportTrackChangeEvent((TrackChangeEvent) this.secondary);
                break;
            }
            case 11: {
                ((MetricsSessionReporter) this.primary).playbackSession.reportNetworkEvent((NetworkEvent) this.secondary);
                break;
            }
            case 12: {
                ((MetricsSessionReporter) this.primary).playbackSession.reportPlaybackErrorEvent((PlaybackErrorEvent) this.secondary);
                break;
            }
            case 13: {
                ((MetricsSessionReporter) this.primary).playbackSession.reportPlaybackMetrics((PlaybackMetrics) this.secondary);
                break;
            }
            case 14: {
                ((MetricsSessionReporter) this.primary).playbackSession.reportPlaybackStateEvent((PlaybackStateEvent) this.secondary);
                break;
            }
            case 15: {
                EventConsumer consumer = (EventConsumer) primary;
                consumer.accept((ConsumedEvent) secondary);
                break;
            }
            case 16: {
                MessageQueueThreadImpl.a((SimpleSettableFuture) primary, (Callable) secondary);
                break;
            }
            case 17: {
                ResultHandler callback = (ResultHandler) primary;
                callback.handle((HandlerResult) secondary);
                break;
            }
            case 18: {
                NetworkTypeObserver observer = (NetworkTypeObserver) primary;
                Context context = (Context) secondary;
                IntentFilter filter = new IntentFilter();
                filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
                // The receiver is built with kind 4 and carries the observer.
                context.registerReceiver(new DispatchReceiver(4, observer), filter);
                break;
            }
            case 19: {
                DispatchReceiver receiver = (DispatchReceiver) this.primary;
                Context context = (Context) this.secondary;
                NetworkTypeObserver callback = (NetworkTypeObserver) receiver.target;
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService("connectivity");
                // Stays 0 when there is no ConnectivityManager or the query throws
                // SecurityException.
                int type = 0;
                if (manager != null) {
                    try {
                        NetworkInfo info = manager.getActiveNetworkInfo();
                        if (info != null && info.isConnected()) {
                            // Maps the platform type and subtype to the observer's codes. A
                            // missing or disconnected network gives 1, and unknown types give 8.
                            switch (info.getType()) {
                                case 0:
                                case 4:
                                case 5:
                                    switch (info.getSubtype()) {
                                        case 1:
                                        case 2:
                                            type = 3;
                                            break;
                                        case 3:
                                        case 4:
                                        case 5:
                                        case 6:
                                        case 7:
                                        case 8:
                                        case 9:
                                        case 10:
                                        case 11:
                                        case 12:
                                        case 14:
                                        case 15:
                                        case 17:
                                            type = 4;
                                            break;
                                        case 13:
                                            type = 5;
                                            break;
                                        case 18:
                                            type = 2;
                                            break;
                                        case 20:
                                            // Below API 29 this subtype keeps code 0.
                                            if (Build.VERSION.SDK_INT >= 29) {
                                                type = 9;
                                            }
                                            break;
                                        default:
                                            type = 6;
                                            break;
                                    }
                                    break;
                                case 1:
                                    type = 2;
                                    break;
                                case 6:
                                    type = 5;
                                    break;
                                case 9:
                                    type = 7;
                                    break;
                                default:
                                    type = 8;
                                    break;
                            }
                        } else {
                            type = 1;
                        }
                    } catch (SecurityException e2) {
                    }
                }
                // On API 31 and above, code 5 is not reported directly. This branch calls
                // updateNetworkType only when registering the callback throws, and then it passes
                // 5.
                if (Build.VERSION.SDK_INT >= 31 && type == 5) {
                    try {
                        Object systemService = context.getSystemService("phone");
                        DisplayInfoCallback displayCallback = new DisplayInfoCallback(callback);
                        TelephonyManager telephonyManager = (TelephonyManager) systemService;
                        Executor executor = (Executor) callback.executor;
                        telephonyManager.registerTelephonyCallback(executor, displayCallback);
                        telephonyManager.unregisterTelephonyCallback(displayCallback);
                    } catch (RuntimeException e3) {
                        callback.updateNetworkType(5);
                    }
                } else {
                    callback.updateNetworkType(type);
                }
                break;
            }
            case 20: {
                ProductRequestTracker requests = (ProductRequestTracker) primary;
                RequestId requestId = (RequestId) secondary;
                ProductRequest removed;
                // Removal is under the tracker's monitor, so only the caller that removes the
                // entry reports it. If the request already left the map, nothing is reported.
                synchronized (requests) {
                    removed = (ProductRequest) requests.pendingRequests.remove(requestId);
                }
                if (removed != null) {
                    StoreError error = new StoreError(ErrorCode.UnknownError, String.format("Timeout error trying to get Amazon product data for SKUs: %s. Please check that the SKUs are correct.", Arrays.copyOf(new Object[]{removed.skus.toString()}, 1)));
                    removed.onError.invoke(error);
                    break;
                }
                break;
            }
            case 21: {
                ProgressivePeriod player = (ProgressivePeriod) primary;
                SeekInfo information = (SeekInfo) secondary;
                // While metadataHeaders is set, the stored seek info is an unseekable one, but the
                // duration still comes from the given info.
                player.seekInfo = player.metadataHeaders == null ? information : new UnseekableInfo(-9223372036854775807L);
                player.durationUs = information.getDurationUs();
                // Treated as live only when the length is unknown and the duration equals the
                // sentinel.
                if (!player.lengthKnown && information.getDurationUs() == -9223372036854775807L) {
                    flag = 1;
                }
                player.live = flag != 0;
                player.dataType = flag != 0 ? 7 : 1;
                // Before preparation ends this completes prepare; after it, only the listener is
                // told of the new info.
                if (player.prepared) {
                    player.listener.onSourceInfoRefreshed(player.durationUs, information, flag != 0);
                    break;
                } else {
                    player.finishPrepare();
                    break;
                }
            }
            case 22: {
                PseudoSelectorManager.k((View) primary, (SelectorState) secondary);
                break;
            }
            case 23: {
                GestureTracker detector = (GestureTracker) primary;
                // The pending long press is cleared and marked fired before dispatch, so listeners
                // see the updated state.
                detector.pendingLongPress = null;
                detector.longPressFired = true;
                detector.dispatchGesture(GestureKind.LongPress, (PointerSample) secondary);
                break;
            }
            case 24: {
                GestureTracker detector = (GestureTracker) primary;
                detector.pendingTap = null;
                // The tap passed in is delivered first. A queued tap is cleared before it is
                // delivered so it cannot be delivered twice.
                detector.deliverTap((TapGesture) secondary);
                GestureTracker reactGestureHelper = (GestureTracker) primary;
                TapGesture lastFocusedChild = reactGestureHelper.queuedTap;
                if (lastFocusedChild != null) {
                    reactGestureHelper.queuedTap = null;
                    reactGestureHelper.deliverTap(lastFocusedChild);
                    break;
                }
                break;
            }
            case 25: {
                ReactHostImpl host = (ReactHostImpl) primary;
                PendingTask task = (PendingTask) secondary;
                Exception failure = task.getError();
                // Expects a failed task. A null error goes to Errors.illegalState instead of the
                // host.
                if (failure != null) {
                    host.g(failure);
                    break;
                } else {
                    Errors.illegalState("Required value was null.");
                    break;
                }
            }
            case 26: {
                ContextInitializer initializer = (ContextInitializer) primary;
                InitializerParams manager = (InitializerParams) secondary;
                ReactMarker.logMarker(ReactMarkerConstants.REACT_CONTEXT_THREAD_END);
                synchronized (initializer.startLock) {
                    // Blocks while paused. Interrupts are swallowed and the wait resumes.
                    while (initializer.paused) {
                        try {
                            initializer.startLock.wait();
                        } catch (InterruptedException e4) {
                        }
                    }
                }
                initializer.creatingContext = true;
                try {
                    // A negative nice value raises this thread's scheduling priority.
                    android.os.Process.setThreadPriority(-4);
                    ReactMarker.logMarker(ReactMarkerConstants.VM_INIT);
                    ((JavaScriptExecutorFactory) manager.executorFactory).create();
                    // This throws on every path after create(), so the catch below always runs. It
                    // clears creatingContext and creationTask and passes the exception to the
                    // error handler.
                    throw new UnsupportedOperationException("ReactInstanceManager.createReactContext is unsupported. CatalystInstanceImpl has been removed.");
                } catch (Exception e5) {
                    initializer.creatingContext = false;
                    initializer.creationTask = null;
                    ErrorHandlerHolder handler = initializer.errorHandler;
                    handler.delegate.handleException(e5);
                    break;
                }
            }
            case 27: {
                ReactJSScheduler.a((Runnable) primary, (ReactJSScheduler) secondary);
                break;
            }
            case 28: {
                LinkedEntry.link((LinkedEntry) primary, (LinkedEntry) secondary);
                break;
            }
            default: {
                TypefaceTarget look = (TypefaceTarget) primary;
                look.setTypeface((Typeface) secondary);
                break;
            }
        }
    }

    /**
     * Primary comes first here; the other constructor takes it last.
     */
    public DispatchRunnable(Object primary, int kind, Object secondary) {
        this.taskKind = kind;
        this.primary = primary;
        this.secondary = secondary;
    }
}
