package unnamed;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioRouting;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import expo.modules.webview.DomWebView;
import expo.modules.webview.ScrollToParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kotlin.Pair;
import kotlin.jvm.functions.Function1;

/**
 * A Runnable whose behaviour is fixed at construction by the what code: run() reads what once and
 * executes a single branch, so posting the same instance twice repeats the same action on the same
 * target and payload. Each branch assumes the constructor was given matching types, and a
 * mismatched target or payload surfaces as a ClassCastException only when run() executes, not when
 * the task is built.
 */
public final class DispatchTask implements Runnable {
    /**
     * Branch selector read by run(). Codes 0 to 28 pick a named case, and every other value,
     * negative ones included, falls into the default playback-update branch.
     */
    public final int what;
    /**
     * Object the branch acts on; its required type depends on what, for example a ListenerHub for
     * codes 1 and 4 to 8, a DataSourceHolder for 18 to 21, or a PlaybackController for the default
     * branch.
     */
    public final Object target;
    /**
     * Argument for the branch, cast to whatever type that branch expects. For code 17 it is passed
     * on with no cast at all, and for code 12 it must be the ProductDetailsCallback that receives
     * errors and carries the retry state.
     */
    public final Object payload;

    /**
     * Fixes what at 7, so run() stores the codec as the controller's pending codec and sends the
     * matching analytics event. The marker argument only selects this overload and is not kept.
     */
    public DispatchTask(ListenerHub target, CodecHandle payload, DispatchMarker marker) {
        what = 7;
        this.target = target;
        this.payload = payload;
    }

    /**
     * General constructor: the caller must pair the code with target and payload types that suit
     * that branch, because nothing here checks them.
     */
    public DispatchTask(Object target, int what, Object payload) {
        this.what = what;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {
        // Every case ends by returning from run(), so no branch falls through into the next one.
        switch (what) {
            // Delivers the event to one listener; case 1 does the same for every listener
            // registered on a hub.
            case 0: {
                ((BillingListener) target).onEvent((BillingEvent) payload);
                return;
            }
            case 1: {
                ListenerHub hub = (ListenerHub) target;
                BillingEvent event = (BillingEvent) payload;
                // A CopyOnWriteArrayList iterator walks a snapshot taken when it is created, so
                // listeners added by an onEvent call during this loop do not receive this event,
                // ones removed during it still do, and the loop cannot fail with a
                // ConcurrentModificationException.
                Iterator iterator = ((CopyOnWriteArrayList) hub.listeners).iterator();
                while (iterator.hasNext()) {
                    ((BillingListener) iterator.next()).onEvent(event);
                }
                return;
            }
            case 2: {
                ReleasableGuard guard = (ReleasableGuard) target;
                // The finally block releases the guard whether or not the runnable throws; an
                // exception still propagates out of run(), but only after the release.
                try {
                    ((Runnable) payload).run();
                } finally {
                    guard.release();
                }
                return;
            }
            case 3: {
                Context context = (Context) target;
                ClientCallback callback = (ClientCallback) payload;
                // The AudioManager goes into a static field before onReady runs, so code reached
                // from the callback can already read it; each run of this branch overwrites the
                // field.
                AudioRouteHolder.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                callback.onReady();
                return;
            }
            case 4: {
                ListenerHub hub = (ListenerHub) target;
                // Acquiring and releasing the lock waits for any thread currently holding it.
                synchronized ((SyncLock) payload) {
                }
                String tag = MediaUtil.tag;
                // Case 7 sets pendingCodec and this branch clears it, and the clearing happens
                // only after the event below has been sent.
                PlaybackController controller = ((ServiceHost) hub.host).playback;
                AnalyticsDispatcher dispatcher = controller.dispatcher;
                // The event time comes from the period the tracker is currently reading, unlike
                // cases 5 to 7, which call readingEventTime(). The numeric event code and factory
                // argument are passed through as they are.
                dispatcher.sendEvent(dispatcher.eventTimeFor((MediaIdentity) dispatcher.periodTracker.readingPeriod),
                        1013, new EventFactory(19));
                controller.pendingCodec = null;
                return;
            }
            case 5: {
                ListenerHub hub = (ListenerHub) target;
                PlaybackRequest request = (PlaybackRequest) payload;
                String tag = MediaUtil.tag;
                AnalyticsDispatcher dispatcher = ((ServiceHost) hub.host).playback.dispatcher;
                // One stamp is captured and used both as the event time and inside the payload, so
                // the two carry the same value.
                EventStamp stamp = dispatcher.readingEventTime();
                dispatcher.sendEvent(stamp, 1031, new EventPayload(stamp, 4, request));
                return;
            }
            case 6: {
                ListenerHub hub = (ListenerHub) target;
                Exception error = (Exception) payload;
                String tag = MediaUtil.tag;
                AnalyticsDispatcher dispatcher = ((ServiceHost) hub.host).playback.dispatcher;
                // As in case 5, a single stamp serves as both time and payload. The exception is
                // wrapped into the event rather than thrown, so run() completes normally.
                EventStamp stamp = dispatcher.readingEventTime();
                dispatcher.sendEvent(stamp, 1014, new EventPayload(stamp, 5, error));
                return;
            }
            case 7: {
                ListenerHub hub = (ListenerHub) target;
                CodecHandle codec = (CodecHandle) payload;
                String tag = MediaUtil.tag;
                PlaybackController controller = ((ServiceHost) hub.host).playback;
                // The codec is stored before the event is sent, so anything that reads
                // pendingCodec while handling that event sees the new value. Case 4 clears it
                // later.
                controller.pendingCodec = codec;
                AnalyticsDispatcher dispatcher = controller.dispatcher;
                dispatcher.sendEvent(dispatcher.readingEventTime(), 1009, new EventFactory(22));
                return;
            }
            case 8: {
                ListenerHub hub = (ListenerHub) target;
                ProductResult result = (ProductResult) payload;
                String tag = MediaUtil.tag;
                // The product result is delivered through CallbackRouter with the controller's
                // productResults as destination; this branch adds no other step.
                CallbackRouter.deliver(((ServiceHost) hub.host).playback.productResults, result);
                return;
            }
            case 9: {
                RouteMonitor monitor = (RouteMonitor) target;
                // getRoutedDevice() returns null when the stream is not routed to any device, so
                // only a real device is handed on.
                AudioDeviceInfo device = ((AudioRouting) payload).getRoutedDevice();
                // A non-null device is reposted as a code 10 task on the monitor's handler, which
                // moves the session update onto that handler's thread.
                if (device != null) {
                    ((Handler) monitor.handler).post(new DispatchTask(monitor, 10, device));
                }
                return;
            }
            case 10: {
                RouteMonitor monitor = (RouteMonitor) target;
                AudioDeviceInfo device = (AudioDeviceInfo) payload;
                // Nothing changes while the monitor has no listener, and when there is no current
                // session the device is dropped rather than kept for later.
                if (monitor.listener != null) {
                    RouteSource source = (RouteSource) monitor.source;
                    RouteSession session = ((RouteProvider) source.routeProvider).session;
                    // Comparing with the session's stored device filters repeats: a callback that
                    // reports the device already recorded publishes nothing. A new device is
                    // stored first and then published, together with the session context, route id
                    // and current state.
                    if (session != null && !device.equals(session.device)) {
                        session.device = device;
                        session.publish(RouteInfoFactory.create(session.context, session.routeId, device, session.currentState()));
                    }
                }
                return;
            }
            case 11: {
                StateHolder2 holder = (StateHolder2) target;
                StateTransform transform = (StateTransform) payload;
                // The transform receives the current state, and its result is stored on the holder
                // before the update is built. The holder therefore already shows the new state by
                // the time the StateUpdate is handled.
                Object currentState = holder.state;
                Object newState = transform.apply(currentState);
                holder.state = newState;
                StateUpdate update = new StateUpdate(holder, newState, 1);

                HandlerHost host = (HandlerHost) holder.host;
                // The update is posted only while the thread behind the host handler's Looper is
                // alive. Otherwise the new state stays stored on the holder but no StateUpdate is
                // sent.
                if (host.handler.getLooper().getThread().isAlive()) {
                    host.post(update);
                }
                return;
            }
            case 12: {
                // The roles are reversed from most branches: the target holds the billing result
                // and the payload is the callback that receives errors and carries the retry delay
                // and flag.
                BillingResult result = (BillingResult) target;
                ProductDetailsCallback callback = (ProductDetailsCallback) payload;
                // Sorting by response code: 0 resets the retry state, -2 and 3 fail the callback
                // with an error, 4, 7 and 8 log a warning, -1, 1, 2, 6 and 12 log and retry, and
                // any other value returns with no effect.
                int responseCode = result.responseCode;
                // The labelled block gives two exits. break retry jumps to the retry section after
                // the block, while falling out of the outer if body reaches the warning-only
                // section. For example, code 12 takes break retry, and code 7 fails the inner test
                // and drops straight into the warning-only section.
                retry: {
                    // Code 6 skips this whole body and lands directly in the retry section.
                    if (responseCode != 6) {
                        if (responseCode != 7 && responseCode != 8) {
                            if (responseCode == 12) {
                                break retry;
                            }
                            switch (responseCode) {
                                case -2:
                                case 3: {
                                    // The described result text goes into the message in both
                                    // branches below; only the debug message decides which error
                                    // type is built.
                                    String billingResultCompat = BillingMessages.describe(result);
                                    BillingError error;
                                    // This exact debug message, matched on the whole string,
                                    // yields a StoreProblemError with setup advice. Any other
                                    // message for these codes gets the error type that
                                    // BillingMessages chooses for the response code.
                                    if (ObjectUtils.areEqual(result.debugMessage,
                                            "Google Play In-app Billing API version is less than 3")) {
                                        // Arrays.copyOf with length 1 simply gives String.format a
                                        // one-element Object array for its varargs, and that
                                        // element fills the single %s.
                                        String formatted = String.format(
                                                "Billing is not available in this device. Make sure there's an account configured in Play Store. Reopen the Play Store or clean its caches if this keeps happening. Original error message: %s",
                                                Arrays.copyOf(new Object[]{billingResultCompat}, 1));
                                        error = new BillingError(BillingErrorType.StoreProblemError, formatted);
                                        ErrorLogger.log(error);
                                    } else {
                                        String formatted = String.format("Billing is not available in this device. %s",
                                                Arrays.copyOf(new Object[]{billingResultCompat}, 1));
                                        error = BillingMessages.createError(result.responseCode, formatted);
                                        ErrorLogger.log(error);
                                    }
                                    // Both error kinds are logged before the callback sees them,
                                    // and the callback hears only through onError; these codes
                                    // schedule no retry and leave the delay unchanged.
                                    callback.onError(error);
                                    return;
                                }
                                case -1:
                                case 1:
                                case 2:
                                    break retry;
                                // Code 0 logs a debug-type message, closes any current client
                                // connection, resets the callback and sets the retry delay back to
                                // 1000 ms. When diagnostics are configured, it then checks a
                                // feature and records an event if that feature is reported as
                                // unsupported.
                                case 0: {
                                    LogMessageType logMessageType = LogMessageType.DEBUG;
                                    // The supplier builds its text only when invoked, so a message
                                    // filtered out by the level checks below is never built.
                                    LogMessageSupplier supplier = new LogMessageSupplier(logMessageType, callback, 1);

                                    // LogTypeSwitchMap.byType turns the enum's ordinal into a case
                                    // number from 1 to 14, and each number picks a logger call. A
                                    // value outside that range matches no case and nothing is
                                    // logged. The same dispatch repeats below for every message in
                                    // this branch.
                                    switch (LogTypeSwitchMap.byType[logMessageType.ordinal()]) {
                                        case 1: {
                                            // Every level-checked case passes the level and a
                                            // fresh prefix builder to LogPrefixer, and gives the
                                            // logger the result as its first argument and the
                                            // supplied text as its second.
                                            LogLevel level = LogLevel.DEBUG;
                                            Logger logger = LogInstance.logger;
                                            // A message is written only when the configured level
                                            // is at or below the message's level in the enum's
                                            // declaration order; otherwise the supplier is not
                                            // called.
                                            if (LogConfig.level.compareTo(level) <= 0) {
                                                logger.debug(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                                        (String) supplier.invoke());
                                            }
                                            break;
                                        }
                                        case 2: {
                                            // Error-mapped types skip the level check entirely and
                                            // reach logger.error on every run, with no throwable
                                            // attached.
                                            LogInstance.logger.error((String) supplier.invoke(), null);
                                            break;
                                        }
                                        case 3: {
                                            LogLevel level = LogLevel.WARN;
                                            Logger logger = LogInstance.logger;
                                            if (LogConfig.level.compareTo(level) <= 0) {
                                                logger.warn(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                                        (String) supplier.invoke());
                                            }
                                            break;
                                        }
                                        case 4: {
                                            LogLevel level = LogLevel.INFO;
                                            Logger logger = LogInstance.logger;
                                            if (LogConfig.level.compareTo(level) <= 0) {
                                                logger.info(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                                        (String) supplier.invoke());
                                            }
                                            break;
                                        }
                                        case 5: {
                                            LogLevel level = LogLevel.DEBUG;
                                            Logger logger = LogInstance.logger;
                                            if (LogConfig.level.compareTo(level) <= 0) {
                                                logger.debug(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                                        (String) supplier.invoke());
                                            }
                                            break;
                                        }
                                        case 6: {
                                            LogInstance.logger.error((String) supplier.invoke(), null);
                                            break;
                                        }
                                        case 7: {
                                            LogLevel level = LogLevel.INFO;
                                            Logger logger = LogInstance.logger;
                                            if (LogConfig.level.compareTo(level) <= 0) {
                                                logger.info(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                                        (String) supplier.invoke());
                                            }
                                            break;
                                        }
                                        case 8: {
                                            LogLevel level = LogLevel.DEBUG;
                                            Logger logger = LogInstance.logger;
                                            if (LogConfig.level.compareTo(level) <= 0) {
                                                logger.debug(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                                        (String) supplier.invoke());
                                            }
                                            break;
                                        }
                                        case 9: {
                                            LogLevel level = LogLevel.DEBUG;
                                            Logger logger = LogInstance.logger;
                                            if (LogConfig.level.compareTo(level) <= 0) {
                                                logger.debug(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                                        (String) supplier.invoke());
                                            }
                                            break;
                                        }
                                        case 10: {
                                            LogLevel level = LogLevel.WARN;
                                            Logger logger = LogInstance.logger;
                                            if (LogConfig.level.compareTo(level) <= 0) {
                                                logger.warn(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                                        (String) supplier.invoke());
                                            }
                                            break;
                                        }
                                        case 11: {
                                            LogLevel level = LogLevel.WARN;
                                            Logger logger = LogInstance.logger;
                                            if (LogConfig.level.compareTo(level) <= 0) {
                                                logger.warn(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                                        (String) supplier.invoke());
                                            }
                                            break;
                                        }
                                        case 12: {
                                            LogInstance.logger.error((String) supplier.invoke(), null);
                                            break;
                                        }
                                        case 13: {
                                            LogLevel level = LogLevel.WARN;
                                            Logger logger = LogInstance.logger;
                                            if (LogConfig.level.compareTo(level) <= 0) {
                                                logger.warn(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                                        (String) supplier.invoke());
                                            }
                                            break;
                                        }
                                        case 14: {
                                            LogInstance.logger.error((String) supplier.invoke(), null);
                                            break;
                                        }
                                    }

                                    // The client reference is read under the callback's monitor
                                    // but closed after leaving it, so close() runs without holding
                                    // that lock. A null client means there is nothing to close.
                                    ClientConnection connection;
                                    synchronized (callback) {
                                        connection = callback.client;
                                    }
                                    if (connection != null) {
                                        connection.close();
                                    }
                                    callback.reset();
                                    // The delay goes back to 1000 ms after reset(), so the next
                                    // failure starts the backoff from its base value instead of
                                    // where an earlier streak left it.
                                    callback.retryDelayMs = 1000L;
                                    // Without a diagnostics tracker the branch ends here, before
                                    // any feature check.
                                    if (callback.diagnostics == null) {
                                        return;
                                    }
                                    StoreClient billingClient = callback.billingClient;
                                    BillingResult featureResult = null;
                                    // A null billing client leaves featureResult null, which ends
                                    // the branch without tracking anything.
                                    if (billingClient != null) {
                                        // The feature is named by a fixed string passed straight
                                        // to checkFeature.
                                        featureResult = billingClient.checkFeature("fff");
                                    }
                                    if (featureResult != null) {
                                        int featureCode = featureResult.responseCode;
                                        // Only a feature result of -2 is tracked; any other
                                        // feature code ends the branch with nothing recorded.
                                        if (featureCode == -2) {
                                            DiagnosticsTracker tracker = callback.diagnostics;
                                            String debugMessage = featureResult.debugMessage;
                                            DiagnosticsEventName eventName = DiagnosticsEventName.PRODUCT_DETAILS_NOT_SUPPORTED;
                                            AppConfig config = tracker.appConfig;
                                            String playStoreVersion = config.playStoreVersion;
                                            // A missing version string becomes an empty string, so
                                            // both version pairs carry a non-null value.
                                            String storeVersion = playStoreVersion == null ? "" : playStoreVersion;
                                            Pair pair = new Pair<>("play_store_version", storeVersion);
                                            String playServicesVersion = config.playServicesVersion;
                                            String servicesVersion = playServicesVersion != null ? playServicesVersion : "";
                                            // The four pairs reach MapUtils.mapOf in this order:
                                            // Play Store version, Play Services version, the
                                            // feature response code boxed to Integer, then the
                                            // feature result's debug message.
                                            Pair[] pairs = new Pair[4];
                                            pairs[0] = pair;
                                            pairs[1] = new Pair<>("play_services_version", servicesVersion);
                                            Integer code = featureCode;
                                            pairs[2] = new Pair<>("billing_response_code", code);
                                            pairs[3] = new Pair<>("billing_debug_message", debugMessage);
                                            tracker.trackEvent(eventName, MapUtils.mapOf(pairs));
                                            return;
                                        }
                                    }
                                    return;
                                }
                                // Code 4 breaks out of the switch and falls into the warning-only
                                // section below, joining codes 7 and 8.
                                case 4:
                                    break;
                                // Any code not listed here, such as 5, returns without logging,
                                // notifying the callback or retrying.
                                default:
                                    return;
                            }
                        }
                        // Codes 4, 7 and 8 only log a warning.
                        LogMessageType logMessageType = LogMessageType.GOOGLE_WARNING;
                        // This supplier formats the billing result rather than the callback, and
                        // its last argument differs from the one the retry section uses.
                        ResultMessageSupplier supplier = new ResultMessageSupplier(logMessageType, result, 2);

                        switch (LogTypeSwitchMap.byType[logMessageType.ordinal()]) {
                            case 1: {
                                LogLevel level = LogLevel.DEBUG;
                                Logger logger = LogInstance.logger;
                                if (LogConfig.level.compareTo(level) <= 0) {
                                    logger.debug(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                            (String) supplier.invoke());
                                }
                                break;
                            }
                            case 2: {
                                LogInstance.logger.error((String) supplier.invoke(), null);
                                break;
                            }
                            case 3: {
                                LogLevel level = LogLevel.WARN;
                                Logger logger = LogInstance.logger;
                                if (LogConfig.level.compareTo(level) <= 0) {
                                    logger.warn(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                            (String) supplier.invoke());
                                }
                                break;
                            }
                            case 4: {
                                LogLevel level = LogLevel.INFO;
                                Logger logger = LogInstance.logger;
                                if (LogConfig.level.compareTo(level) <= 0) {
                                    logger.info(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                            (String) supplier.invoke());
                                }
                                break;
                            }
                            case 5: {
                                LogLevel level = LogLevel.DEBUG;
                                Logger logger = LogInstance.logger;
                                if (LogConfig.level.compareTo(level) <= 0) {
                                    logger.debug(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                            (String) supplier.invoke());
                                }
                                break;
                            }
                            case 6: {
                                LogInstance.logger.error((String) supplier.invoke(), null);
                                break;
                            }
                            case 7: {
                                LogLevel level = LogLevel.INFO;
                                Logger logger = LogInstance.logger;
                                if (LogConfig.level.compareTo(level) <= 0) {
                                    logger.info(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                            (String) supplier.invoke());
                                }
                                break;
                            }
                            case 8: {
                                LogLevel level = LogLevel.DEBUG;
                                Logger logger = LogInstance.logger;
                                if (LogConfig.level.compareTo(level) <= 0) {
                                    logger.debug(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                            (String) supplier.invoke());
                                }
                                break;
                            }
                            case 9: {
                                LogLevel level = LogLevel.DEBUG;
                                Logger logger = LogInstance.logger;
                                if (LogConfig.level.compareTo(level) <= 0) {
                                    logger.debug(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                            (String) supplier.invoke());
                                }
                                break;
                            }
                            case 10: {
                                LogLevel level = LogLevel.WARN;
                                Logger logger = LogInstance.logger;
                                if (LogConfig.level.compareTo(level) <= 0) {
                                    logger.warn(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                            (String) supplier.invoke());
                                }
                                break;
                            }
                            case 11: {
                                LogLevel level = LogLevel.WARN;
                                Logger logger = LogInstance.logger;
                                if (LogConfig.level.compareTo(level) <= 0) {
                                    logger.warn(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                            (String) supplier.invoke());
                                }
                                break;
                            }
                            case 12: {
                                LogInstance.logger.error((String) supplier.invoke(), null);
                                break;
                            }
                            case 13: {
                                LogLevel level = LogLevel.WARN;
                                Logger logger = LogInstance.logger;
                                if (LogConfig.level.compareTo(level) <= 0) {
                                    logger.warn(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                            (String) supplier.invoke());
                                }
                                break;
                            }
                            case 14: {
                                LogInstance.logger.error((String) supplier.invoke(), null);
                                break;
                            }
                        }
                        // Returning here keeps the warning-only codes out of the retry section
                        // that follows the labelled block.
                        return;
                    }
                }
                // Codes -1, 1, 2, 6 and 12 log a warning and schedule a retry with exponential backoff.
                LogMessageType logMessageType = LogMessageType.GOOGLE_WARNING;
                // Same message type and billing result as the warning-only section, but a
                // different last argument to the supplier.
                ResultMessageSupplier supplier = new ResultMessageSupplier(logMessageType, result, 1);

                switch (LogTypeSwitchMap.byType[logMessageType.ordinal()]) {
                    case 1: {
                        LogLevel level = LogLevel.DEBUG;
                        Logger logger = LogInstance.logger;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            logger.debug(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                    (String) supplier.invoke());
                        }
                        break;
                    }
                    case 2: {
                        LogInstance.logger.error((String) supplier.invoke(), null);
                        break;
                    }
                    case 3: {
                        LogLevel level = LogLevel.WARN;
                        Logger logger = LogInstance.logger;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            logger.warn(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                    (String) supplier.invoke());
                        }
                        break;
                    }
                    case 4: {
                        LogLevel level = LogLevel.INFO;
                        Logger logger = LogInstance.logger;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            logger.info(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                    (String) supplier.invoke());
                        }
                        break;
                    }
                    case 5: {
                        LogLevel level = LogLevel.DEBUG;
                        Logger logger = LogInstance.logger;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            logger.debug(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                    (String) supplier.invoke());
                        }
                        break;
                    }
                    case 6: {
                        LogInstance.logger.error((String) supplier.invoke(), null);
                        break;
                    }
                    case 7: {
                        LogLevel level = LogLevel.INFO;
                        Logger logger = LogInstance.logger;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            logger.info(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                    (String) supplier.invoke());
                        }
                        break;
                    }
                    case 8: {
                        LogLevel level = LogLevel.DEBUG;
                        Logger logger = LogInstance.logger;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            logger.debug(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                    (String) supplier.invoke());
                        }
                        break;
                    }
                    case 9: {
                        LogLevel level = LogLevel.DEBUG;
                        Logger logger = LogInstance.logger;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            logger.debug(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                    (String) supplier.invoke());
                        }
                        break;
                    }
                    case 10: {
                        LogLevel level = LogLevel.WARN;
                        Logger logger = LogInstance.logger;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            logger.warn(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                    (String) supplier.invoke());
                        }
                        break;
                    }
                    case 11: {
                        LogLevel level = LogLevel.WARN;
                        Logger logger = LogInstance.logger;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            logger.warn(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                    (String) supplier.invoke());
                        }
                        break;
                    }
                    case 12: {
                        LogInstance.logger.error((String) supplier.invoke(), null);
                        break;
                    }
                    case 13: {
                        LogLevel level = LogLevel.WARN;
                        Logger logger = LogInstance.logger;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            logger.warn(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                    (String) supplier.invoke());
                        }
                        break;
                    }
                    case 14: {
                        LogInstance.logger.error((String) supplier.invoke(), null);
                        break;
                    }
                }
                // When a retry is already pending, this only logs through the thunk and returns,
                // so another failure neither schedules a second retry nor doubles the delay.
                if (callback.isRetryScheduled) {
                    LogMessageType retryType = LogMessageType.WARNING;
                    // The thunk holds only a message type and a fixed argument, so its text does
                    // not depend on this billing result.
                    LogMessageThunk thunk = new LogMessageThunk(retryType, 9);

                    switch (LogTypeSwitchMap.byType[retryType.ordinal()]) {
                        case 1: {
                            LogLevel level = LogLevel.DEBUG;
                            Logger logger = LogInstance.logger;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                logger.debug(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                        (String) thunk.invoke());
                            }
                            break;
                        }
                        case 2: {
                            LogInstance.logger.error((String) thunk.invoke(), null);
                            break;
                        }
                        case 3: {
                            LogLevel level = LogLevel.WARN;
                            Logger logger = LogInstance.logger;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                logger.warn(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                        (String) thunk.invoke());
                            }
                            break;
                        }
                        case 4: {
                            LogLevel level = LogLevel.INFO;
                            Logger logger = LogInstance.logger;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                logger.info(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                        (String) thunk.invoke());
                            }
                            break;
                        }
                        case 5: {
                            LogLevel level = LogLevel.DEBUG;
                            Logger logger = LogInstance.logger;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                logger.debug(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                        (String) thunk.invoke());
                            }
                            break;
                        }
                        case 6: {
                            LogInstance.logger.error((String) thunk.invoke(), null);
                            break;
                        }
                        case 7: {
                            LogLevel level = LogLevel.INFO;
                            Logger logger = LogInstance.logger;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                logger.info(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                        (String) thunk.invoke());
                            }
                            break;
                        }
                        case 8: {
                            LogLevel level = LogLevel.DEBUG;
                            Logger logger = LogInstance.logger;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                logger.debug(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                        (String) thunk.invoke());
                            }
                            break;
                        }
                        case 9: {
                            LogLevel level = LogLevel.DEBUG;
                            Logger logger = LogInstance.logger;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                logger.debug(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                        (String) thunk.invoke());
                            }
                            break;
                        }
                        case 10: {
                            LogLevel level = LogLevel.WARN;
                            Logger logger = LogInstance.logger;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                logger.warn(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                        (String) thunk.invoke());
                            }
                            break;
                        }
                        case 11: {
                            LogLevel level = LogLevel.WARN;
                            Logger logger = LogInstance.logger;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                logger.warn(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                        (String) thunk.invoke());
                            }
                            break;
                        }
                        case 12: {
                            LogInstance.logger.error((String) thunk.invoke(), null);
                            break;
                        }
                        case 13: {
                            LogLevel level = LogLevel.WARN;
                            Logger logger = LogInstance.logger;
                            if (LogConfig.level.compareTo(level) <= 0) {
                                logger.warn(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                        (String) thunk.invoke());
                            }
                            break;
                        }
                        case 14: {
                            LogInstance.logger.error((String) thunk.invoke(), null);
                            break;
                        }
                    }
                    return;
                }

                LogMessageType logMessageType2 = LogMessageType.WARNING;
                // A second message, built from the callback, is logged before the flag and the
                // schedule change.
                LogMessageSupplier supplier2 = new LogMessageSupplier(logMessageType2, callback, 2);

                switch (LogTypeSwitchMap.byType[logMessageType2.ordinal()]) {
                    case 1: {
                        LogLevel level = LogLevel.DEBUG;
                        Logger logger = LogInstance.logger;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            logger.debug(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                    (String) supplier2.invoke());
                        }
                        break;
                    }
                    case 2: {
                        LogInstance.logger.error((String) supplier2.invoke(), null);
                        break;
                    }
                    case 3: {
                        LogLevel level = LogLevel.WARN;
                        Logger logger = LogInstance.logger;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            logger.warn(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                    (String) supplier2.invoke());
                        }
                        break;
                    }
                    case 4: {
                        LogLevel level = LogLevel.INFO;
                        Logger logger = LogInstance.logger;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            logger.info(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                    (String) supplier2.invoke());
                        }
                        break;
                    }
                    case 5: {
                        LogLevel level = LogLevel.DEBUG;
                        Logger logger = LogInstance.logger;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            logger.debug(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                    (String) supplier2.invoke());
                        }
                        break;
                    }
                    case 6: {
                        LogInstance.logger.error((String) supplier2.invoke(), null);
                        break;
                    }
                    case 7: {
                        LogLevel level = LogLevel.INFO;
                        Logger logger = LogInstance.logger;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            logger.info(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                    (String) supplier2.invoke());
                        }
                        break;
                    }
                    case 8: {
                        LogLevel level = LogLevel.DEBUG;
                        Logger logger = LogInstance.logger;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            logger.debug(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                    (String) supplier2.invoke());
                        }
                        break;
                    }
                    case 9: {
                        LogLevel level = LogLevel.DEBUG;
                        Logger logger = LogInstance.logger;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            logger.debug(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                    (String) supplier2.invoke());
                        }
                        break;
                    }
                    case 10: {
                        LogLevel level = LogLevel.WARN;
                        Logger logger = LogInstance.logger;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            logger.warn(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                    (String) supplier2.invoke());
                        }
                        break;
                    }
                    case 11: {
                        LogLevel level = LogLevel.WARN;
                        Logger logger = LogInstance.logger;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            logger.warn(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                    (String) supplier2.invoke());
                        }
                        break;
                    }
                    case 12: {
                        LogInstance.logger.error((String) supplier2.invoke(), null);
                        break;
                    }
                    case 13: {
                        LogLevel level = LogLevel.WARN;
                        Logger logger = LogInstance.logger;
                        if (LogConfig.level.compareTo(level) <= 0) {
                            logger.warn(LogPrefixer.prefix(level, new StringBuilder("[Purchases] - ")),
                                    (String) supplier2.invoke());
                        }
                        break;
                    }
                    case 14: {
                        LogInstance.logger.error((String) supplier2.invoke(), null);
                        break;
                    }
                }
                // The flag is set before scheduleRetry, so a failure handled before the retry runs
                // takes the already-scheduled branch above.
                callback.isRetryScheduled = true;
                // The retry uses the delay as it stands, and the doubling applies to the next one.
                // Starting from 1000 ms, successive retries wait 1000, 2000, 4000 ms and so on.
                callback.scheduleRetry(callback.retryDelayMs);
                // Math.min caps the growth. After a 512000 ms retry the doubled value would be
                // 1024000, which is cut to 900000, and every later retry stays at 900000 until
                // code 0 resets it. The cap also keeps the doubling far from long overflow.
                callback.retryDelayMs = Math.min(callback.retryDelayMs * 2L, 900000L);
                return;
            }
            // The error is handed to the function as its only argument, and the function's return
            // value is discarded.
            case 13: {
                ((Function1) target).invoke((BillingError) payload);
                return;
            }
            case 14: {
                // Cases 14 to 16 resolve the receiver through DataSource.stream() each time they
                // run. Data events go to onData, while paths and error values go to onValue.
                DataSource source = (DataSource) target;
                DataEvent event = (DataEvent) payload;
                ((StreamReceiver) source.stream()).onData(event);
                return;
            }
            case 15: {
                DataSource source = (DataSource) target;
                // Only the path held by the reference is delivered, not the AssetPathRef itself;
                // cases 19 and 22 do the same.
                AssetPathRef ref = (AssetPathRef) payload;
                DataStream stream5 = source.stream();
                Object path5 = ref.path;
                ((StreamReceiver) stream5).onValue(path5);
                return;
            }
            case 16: {
                DataSource source = (DataSource) target;
                ErrorEvent event = (ErrorEvent) payload;
                ((StreamReceiver) source.stream()).onValue(event);
                return;
            }
            case 17: {
                // Here the target is the stream itself, and the payload reaches onValue with no
                // cast or conversion.
                DataStream stream2 = (DataStream) target;
                Object value = payload;
                ((StreamReceiver) stream2).onValue(value);
                return;
            }
            case 18: {
                // Cases 18 to 21 mirror 14 to 16 through a DataSourceHolder, and also deliver an
                // ErrorSignal in case 21.
                DataSourceHolder holder = (DataSourceHolder) target;
                DataEvent event = (DataEvent) payload;
                ((StreamReceiver) holder.stream()).onData(event);
                return;
            }
            case 19: {
                DataSourceHolder holder = (DataSourceHolder) target;
                AssetPathRef ref = (AssetPathRef) payload;
                DataStream stream = holder.stream();
                Object path = ref.path;
                ((StreamReceiver) stream).onValue(path);
                return;
            }
            case 20: {
                DataSourceHolder holder = (DataSourceHolder) target;
                ErrorEvent event = (ErrorEvent) payload;
                ((StreamReceiver) holder.stream()).onValue(event);
                return;
            }
            case 21: {
                DataSourceHolder holder = (DataSourceHolder) target;
                // An ErrorSignal goes through onValue like any other value, so the receiver has to
                // tell it apart by type.
                ErrorSignal signal = (ErrorSignal) payload;
                ((StreamReceiver) holder.stream()).onValue(signal);
                return;
            }
            case 22: {
                DataStream stream7 = (DataStream) target;
                Object path1 = ((AssetPathRef) payload).path;
                ((StreamReceiver) stream7).onValue(path1);
                return;
            }
            case 23: {
                DataStream stream3 = (DataStream) target;
                // Only the exception's message survives into the ErrorResult; the type and stack
                // trace are dropped, and an exception with no message yields a result built from
                // null.
                Throwable error4 = (Exception) payload;
                ErrorResult failure = new ErrorResult(error4.getMessage());
                ((StreamReceiver) stream3).onValue(failure);
                return;
            }
            case 24: {
                UriRequest request = (UriRequest) target;
                Uri resultUri = (Uri) payload;
                // pending is cleared before the check, so the request stops counting as in flight
                // even when its result is then discarded.
                request.pending = false;
                // The result is applied only if the owner still points at the URI this request was
                // made for, or the request is marked deferred. A result for a URI the owner has
                // since moved away from is otherwise dropped.
                boolean sameUri = request.requestUri.equals(request.owner.currentUri);
                if (sameUri || request.deferred) {
                    request.dispatchLoad(resultUri);
                }
                return;
            }
            case 25: {
                ViewGroupHolder holder = (ViewGroupHolder) target;
                ViewGroup sceneRoot = (ViewGroup) payload;
                // Each entry's fragment root view receives its record's transition within the
                // given scene root; entries whose fragment has no root view are skipped.
                for (ViewEntry entry : (ArrayList<ViewEntry>) holder.entries) {
                    ViewRecord record = (ViewRecord) entry.record;
                    View view = record.fragment.rootView;
                    if (view != null) {
                        ViewTransitions.apply(record.transition, view, sceneRoot);
                    }
                }
                return;
            }
            case 26: {
                // The event goes to the callback held by the router's sink; the router only
                // supplies that sink.
                CallbackRouter router = (CallbackRouter) target;
                ResultEvent event = (ResultEvent) payload;
                ((ResultSink) router.sink).callback.onResult(event);
                return;
            }
            case 27: {
                Runnable command = (Runnable) target;
                CommandRunner runner = (CommandRunner) payload;
                // Throwable is caught, Errors included, so a failure in the command does not
                // propagate out of run(). Instead it is logged and, when the runner has a handler,
                // also posted to that handler wrapped in an ExceptionReporter.
                try {
                    command.run();
                    return;
                } catch (Throwable t) {
                    LogInstance.logger.error("Exception running command: " + t, null);
                    Handler handler = (Handler) runner.handler;
                    // Without a handler the failure is only logged.
                    if (handler != null) {
                        handler.post(new ExceptionReporter(t, 1));
                        return;
                    }
                    return;
                }
            }
            case 28: {
                // The scroll parameter is passed first and the view second.
                DomWebView.b((ScrollToParam) target, (DomWebView) payload);
                return;
            }
            default: {
                // Applies one batched playback update to the controller, which counts outstanding
                // operations in pendingCount and keeps the latest requested position until that
                // count reaches zero.
                PlaybackController controller = (PlaybackController) target;
                PlaybackUpdate update = (PlaybackUpdate) payload;
                // Each update subtracts its delta. For example, pendingCount 3 and an update with
                // delta 2 leaves 1 and publishes nothing; a later update with delta 1 reaches 0
                // and publishes that update's state.
                int remaining = controller.pendingCount - update.delta;
                controller.pendingCount = remaining;
                // A position carried by any update in the batch is remembered with a flag, so an
                // earlier update can supply the position even when the final one carries none; a
                // later position overwrites an earlier one.
                if (update.hasPosition) {
                    controller.pendingPosition = update.position;
                    controller.hasPendingPosition = true;
                }
                // State is published only when the remaining count is exactly zero; any other
                // value returns after the bookkeeping above.
                if (remaining == 0) {
                    // The timeline comes from the update's state, while the next line tests the
                    // controller's current state, so both sides of the change are compared.
                    Timeline timeline = ((PlaybackState) update.state).timeline;
                    boolean allQuiet = controller.currentState.timeline.isEmpty();
                    // Moving from a non-empty to an empty timeline resets the last window index to
                    // -1 and the last position to 0.
                    if (!allQuiet && timeline.isEmpty()) {
                        controller.lastWindowIndex = -1;
                        controller.lastPositionMs = 0L;
                    }
                    if (!timeline.isEmpty()) {
                        // The periods array is wrapped as a list and checked by Checks.checkState
                        // against the size of periodHolders, so the loop can pair period i with
                        // holder i by index.
                        List periods = Arrays.asList(((TimelineImpl) timeline).periods);
                        Checks.checkState(periods.size() == controller.periodHolders.size());
                        for (int i = 0; i < periods.size(); i++) {
                            PeriodHolder holder = (PeriodHolder) controller.periodHolders.get(i);
                            holder.timeline = (Timeline) periods.get(i);
                        }
                    }
                    // oldPos keeps this initial value, which equals Long.MIN_VALUE + 1, and
                    // oldWindow stays -1 unless a discontinuity is found below.
                    long oldPos = -9223372036854775807L;
                    int oldWindow = -1;
                    boolean discontinuity = true;
                    boolean hasPending = controller.hasPendingPosition;
                    // Without a pending position there is no discontinuity, whatever the two
                    // states contain.
                    if (hasPending) {
                        boolean bothEmpty = ((PlaybackState) update.state).timeline.isEmpty() && controller.currentState.timeline.isEmpty();
                        boolean sameMedia = ((PlaybackState) update.state).mediaId.matches(controller.currentState.mediaId);
                        boolean samePosition = ((PlaybackState) update.state).positionUs == controller.currentState.periodPositionUs;
                        // There is no discontinuity when both timelines are empty, or when the
                        // media ids match and the new positionUs equals the current
                        // periodPositionUs. Any other combination counts as one.
                        if (bothEmpty || sameMedia && samePosition) {
                            discontinuity = false;
                        }
                        if (discontinuity) {
                            // The window index is read from the controller before publishState
                            // runs, so it comes from the state being replaced.
                            oldWindow = controller.currentWindowIndex();
                            // With an empty timeline or ad media, the new position is used as it
                            // is; otherwise it is shifted by the period's offset within its
                            // window.
                            if (timeline.isEmpty() || ((PlaybackState) update.state).mediaId.isAd()) {
                                oldPos = ((PlaybackState) update.state).positionUs;
                            } else {
                                PlaybackState state = (PlaybackState) update.state;
                                MediaIdentity id = state.mediaId;
                                long pos = state.positionUs;
                                Object uid = id.uid;
                                PeriodWindow window = controller.window;
                                // getPeriod is called for its effect on the shared window object,
                                // whose positionInFirstPeriodUs is read on the next line. For
                                // example, positionUs 5000000 and an offset of 2000000 give oldPos
                                // 7000000.
                                timeline.getPeriod(uid, window);
                                oldPos = pos + window.positionInFirstPeriodUs;
                            }
                        }
                    } else {
                        discontinuity = false;
                    }
                    // The pending flag is cleared before publishing, so the next batch starts
                    // without a pending position. pendingPosition itself keeps its value and is
                    // passed on here.
                    controller.hasPendingPosition = false;
                    // Publishes the update's state with the discontinuity result, the stored
                    // pending position, and the computed old position and window.
                    controller.publishState((PlaybackState) update.state, 1, discontinuity, controller.pendingPosition, oldPos, oldWindow);
                    return;
                }
                return;
            }
        }
    }
}
