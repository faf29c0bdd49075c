/*
 * Dispatches one-argument Kotlin callbacks by tag: each instance pairs a tag with a target object,
 * and invoke picks a branch by tag, casts target and param to that branch's types and runs its
 * action. Branches bridge into event dispatch, Fabric mounting, animation, a purchases module, the
 * React host lifecycle, screens, icons and theming, or are small helpers such as a timestamped
 * callback and an icon mapper that never passes null. Most branches return Unit.INSTANCE; the
 * delegating ones return the callee's result, and some return null or throw. An instance holds
 * only its two final fields, set once at construction.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;

import com.facebook.react.animated.NativeAnimatedModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReadableArrayBuilder;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.devsupport.inspector.FrameTimingSequence;
import com.facebook.react.fabric.mounting.MountItemDispatcher;
import com.facebook.react.fabric.mounting.mountitems.DispatchCommandMountItem;
import com.facebook.react.runtime.ReactHostImpl;
import com.facebook.react.runtime.ReactHostInspectorTarget;
import com.facebook.react.uimanager.events.EventDispatcher;
import com.revenuecat.purchases.react.RNPurchasesModule;
import com.swmansion.reanimated.NativeProxy;

import io.github.expo.modules.v2.converters.EnumConverter;
import io.github.expo.modules.v2.types.TypeDescriptor;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import tv.legato.app.MainActivity;

/**
 * Single-argument callback that dispatches on {@code tag} to one of several targets.
 */
public final class TaggedCallback implements Function1 {
    /**
     * Tags 5, 7, 8 and 9, like any tag below 0 or above 26, have no case of their own and run the
     * default branch, so they need a ScreenState target and a ScreenEvent param.
     */
    public final int tag;
    /**
     * Kept as Object so that one class serves every branch; each branch casts it to the type it
     * expects.
     */
    public final Object target;

    /**
     * This constructor always uses tag 11, so invoke finishes deferredTask when it receives a
     * throwable; taskParams is not stored.
     */
    public TaggedCallback(DeferredTask deferredTask, TaskParams taskParams) {
        tag = 11;
        target = deferredTask;
    }
    public TaggedCallback(int tag, Object target) {
        this.tag = tag;
        this.target = target;
    }

    /**
     * No case falls through: every branch returns or throws before the next label.
     */
    @Override
    public final Object invoke(Object param) {
        // The tag alone decides how target and param are cast, so a tag paired with the wrong
        // object type throws ClassCastException only when invoke runs.
        switch (tag) {
                case 0:
                    // Compares by identity so that a collection containing itself prints a
                    // placeholder instead of recursing.
                    return param == (CollectionBase) target ? "(this Collection)" : String.valueOf(param);
                case 1:
                    {
                        // The receiver gets the elapsed-realtime reading at the moment the
                        // callback ran, together with the Boolean itself.
                        TimestampCallback o = (TimestampCallback) target;
                        Boolean bool = (Boolean) param;
                        // getClass() throws NullPointerException for a null param before the
                        // timestamp is taken.
                        bool.getClass();
                        // elapsedRealtime is monotonic, so wall-clock changes do not shift the
                        // timestamp.
                        o.invoke(bool, SystemClock.elapsedRealtime());
                        return Unit.INSTANCE;
                    }
                case 2:
                    {
                        PairCallback o = (PairCallback) target;
                        Object[] pair = (Object[]) param;
                        // param must have at least two elements; any extra elements are ignored.
                        pair.getClass();
                        ((Function2) o).invoke(pair[0], pair[1]);
                        return Unit.INSTANCE;
                    }
                case 3:
                    // Delegates with the converter and the raw param, and returns whatever
                    // EnumConverter.a returns.
                    return EnumConverter.a((EnumConverter) target, param);
                case 4:
                    {
                        EventEmitter emitter = (EventEmitter) target;
                        // Unboxing throws NullPointerException on a null param before anything is
                        // dispatched.
                        int i = ((Integer) param).intValue();
                        EventHolder holder = emitter.eventHolder;
                        PropertyKey key = EventEmitter.delegatedProperties[0];
                        // These calls throw NullPointerException if the holder or the first
                        // delegated property key is null, before the view tag is read.
                        holder.getClass();
                        key.getClass();
                        ViewTag tag = (ViewTag) holder.value;
                        // Without a view tag the event is dropped and nothing is dispatched.
                        if (tag != null) {
                            // Each call builds a fresh event from the surface id of the tag's
                            // React context, the tag's view id, the integer from param and the
                            // fixed value 1, and hands it to the tag's own dispatcher.
                            DispatchEvent event = new DispatchEvent(ContextUtils.getSurfaceId((ReactContext) tag.reactContext), tag.viewId, i, 1);
                            ((EventDispatcher) tag.eventDispatcher).dispatchEvent(event);
                        }
                        return Unit.INSTANCE;
                    }
                case 6:
                    {
                        Function1 callback = (Function1) target;
                        // The cast lets a null drawable through, so null is handed to the posted
                        // runnable as well.
                        Drawable result = (Drawable) param;
                        // Posting to the main looper runs callback on the main thread whatever
                        // thread delivered the drawable.
                        new Handler(Looper.getMainLooper()).post(new DispatchRunnable(callback, 4, result));
                        return Unit.INSTANCE;
                    }
                case 10:
                    // Returns what MountItemDispatcher.a returns for this command item.
                    return MountItemDispatcher.a((MountItemDispatcher) target, (DispatchCommandMountItem) param);
                case 11:
                    {
                        DeferredTask task = (DeferredTask) target;
                        Throwable throwable = (Throwable) param;
                        // The task is finished with null whatever the throwable holds.
                        task.finish(null);
                        return Unit.INSTANCE;
                    }
                case 12:
                    // Returns NativeAnimatedModule.a's result for the set and the builder.
                    return NativeAnimatedModule.a((HashSet) target, (ReadableArrayBuilder) param);
                case 13:
                    // Returns NativeProxy.f's result; param must be a ThunkSupplier.
                    return NativeProxy.f((NativeProxy) target, (ThunkSupplier) param);
                case 14:
                    {
                        StateHolder holder = (StateHolder) target;
                        // param must return a Boolean, and a null result throws
                        // NullPointerException.
                        Boolean predicate = (Boolean) ((Function1) param).invoke(holder);
                        predicate.getClass();
                        return predicate;
                    }
                case 15:
                    {
                        TypeCache cache = (TypeCache) target;
                        TypeCache otherCache = (TypeCache) param;
                        TypeDescriptor.Parametrized descriptor = TypeCache.type;
                        // A null param throws NullPointerException here instead of comparing
                        // unequal.
                        otherCache.getClass();
                        // Compares caches by identity, not by equals.
                        return otherCache == cache;
                    }
                case 16:
                    // The promise and the map go to RNPurchasesModule.b, and its result is
                    // returned.
                    return RNPurchasesModule.b((Promise) target, (Map) param);
                case 17:
                    {
                        HostProvider provider = (HostProvider) target;
                        if (param == null) {
                            provider.getReactHost();
                            throw null;
                        }
                        throw new ClassCastException();
                    }
                case 18:
                    {
                        ReactHostInspectorTarget inspectorTarget = (ReactHostInspectorTarget) target;
                        FrameTimingSequence sequence = (FrameTimingSequence) param;
                        AtomicInteger counter = ReactHostImpl.x;
                        sequence.getClass();
                        inspectorTarget.recordFrameTimings(sequence);
                        return Unit.INSTANCE;
                    }
                case 19:
                    {
                        ReactHostImpl host = (ReactHostImpl) target;
                        ResultWrapper result = (ResultWrapper) param;
                        AtomicInteger counter = ReactHostImpl.x;
                        // A null result throws NullPointerException before isFailed is asked.
                        result.getClass();
                        // Failed results skip the resume logic and are handed to the host executor
                        // under tag 25.
                        if (!result.isFailed()) {
                            Object value = result.getResult();
                            if (value != null) {
                                HostContext context = (HostContext) value;
                                // The context and the resume flag both come from this result, so
                                // each successful result decides for itself whether to resume.
                                ReactContext reactContext = context.reactContext;
                                boolean resume = context.shouldResume;
                                LifecycleHolder lifecycle = host.o;
                                LifecycleState currentState = (LifecycleState) lifecycle.state;
                                Logger3 logger = (Logger3) lifecycle.logger;
                                LifecycleState resumed = LifecycleState.RESUMED;
                                // Resumes only when the context asks for it and the lifecycle is
                                // not already RESUMED, and the state is read again before the call
                                // so that onHostResume runs once per transition.
                                if (resume && (currentState != resumed)) {
                                    Activity curActivity = host.b();
                                    // This second read of lifecycle.state happens after host.b()
                                    // returns, so a change made in between is still seen.
                                    if (((LifecycleState) lifecycle.state) != resumed) {
                                        logger.log("ReactContext.onHostResume()", null);
                                        reactContext.onHostResume(curActivity);
                                        // Storing RESUMED right after the call is what makes a
                                        // later result with shouldResume skip onHostResume.
                                        lifecycle.state = resumed;
                                    }
                                } else {
                                    // Otherwise onHostResume is called again only if the lifecycle
                                    // is already RESUMED, and the stored state is left unchanged.
                                    Activity curActivity = host.b();
                                    if (((LifecycleState) lifecycle.state) == resumed) {
                                        logger.log("ReactContext.onHostResume()", null);
                                        reactContext.onHostResume(curActivity);
                                    }
                                }
                                // The listener pass runs after the resume decision on both paths,
                                // so a context that was due to resume has already been resumed by
                                // then.
                                host.n.log("getOrCreateReactInstanceTask()", "Executing ReactInstanceEventListeners");
                                // CopyOnWriteArrayList iterates over a snapshot, so listener sets
                                // added during this loop are not visited.
                                for (InstanceListenerSet listenerSet : (CopyOnWriteArrayList<InstanceListenerSet>) host.r) {
                                    Iterator iter = listenerSet.listeners.iterator();
                                    if (iter.hasNext()) {
                                        throw IteratorUtils.iterationError(iter);
                                    }
                                }
                                return Unit.INSTANCE;
                            }
                            // A successful result must carry a non-null value.
                            Preconditions2.illegalState("Required value was null.");
                            return null;
                        }
                        // On failure the lifecycle is left untouched and the whole result object
                        // goes to the runnable.
                        host.e.execute(new DispatchRunnable(host, 25, result));
                        return Unit.INSTANCE;
                    }
                case 20:
                    // Returns ViewUpdater.handleEvent's result for this event.
                    return ViewUpdater.handleEvent((ViewUpdater) target, (Event2) param);
                case 21:
                    {
                        Supplier supplier = (Supplier) target;
                        // param is only checked for null; its value is not used.
                        param.getClass();
                        return supplier.invoke();
                    }
                case 22:
                    {
                        AnimationTarget target2 = (AnimationTarget) target;
                        Number result2 = (Number) param;
                        // param is ignored, and the current view height is returned as a float.
                        return (float) target2.getView().getHeight();
                    }
                case 23:
                    {
                        ScreenStack stack = (ScreenStack) target;
                        ScreenEvent event = (ScreenEvent) param;
                        event.getClass();
                        // NoneEvent leaves the stack as it is.
                        if (event.equals(NoneEvent.INSTANCE)) {
                            return Unit.INSTANCE;
                        } else if (event instanceof BackButtonEvent) {
                            BackButtonEvent backButton = (BackButtonEvent) event;
                            stack.setBackButtonIcon$react_native_screens_release(backButton.icon);
                            // The icon is stored even while updates are suppressed; only the
                            // refresh is skipped.
                            if (!stack.updateSuppressed) {
                                stack.refresh();
                            }
                            return Unit.INSTANCE;
                        } else {
                            // Any other event type is logged and yields null instead of Unit.
                            Logs.noMatch();
                            return null;
                        }
                    }
                case 24:
                    {
                        IconCallback callback = (IconCallback) target;
                        Drawable drawable = (Drawable) param;
                        // A null drawable becomes EmptyIcon, so the callback never receives null.
                        callback.invoke(drawable != null ? new DrawableIcon(drawable) : EmptyIcon.INSTANCE);
                        return Unit.INSTANCE;
                    }
                case 25:
                    {
                        ThemeHolder holder = (ThemeHolder) target;
                        // Unboxing throws NullPointerException for a null param.
                        int themeMode = ((Integer) param).intValue();
                        ThemedActivity activity = holder.activity;
                        // Mode values 16 and 32 each select their own theme, and every other value
                        // falls back to a third.
                        int themeResId = themeMode != 16 ? (themeMode != 32 ? 2131952309 : 2131952301) : 2131952323;
                        // For example, 16 gives 2131952323, 32 gives 2131952301, and 0 or 48 both
                        // give 2131952309.
                        activity.setTheme(themeResId);
                        // The listener is told only after setTheme has been applied.
                        holder.themeListener.onThemeChanged(activity, holder);
                        return Unit.INSTANCE;
                    }
                // Handles tag 26 and any tag not listed above.
                default:
                    {
                        // The cast to ScreenState means an unlisted tag with any other target type
                        // fails here with ClassCastException.
                        ScreenState state = (ScreenState) target;
                        ScreenEvent event = (ScreenEvent) param;
                        event.getClass();
                        if (event.equals(NoneEvent.INSTANCE)) {
                            // On NoneEvent the state is updated only when the current icon is not
                            // the default instance.
                            if (state.currentIcon() != state.defaultIcon) {
                                state.update();
                            }
                            return Unit.INSTANCE;
                        } else if (event instanceof BackButtonEvent) {
                            BackButtonEvent backButton = (BackButtonEvent) event;
                            // The icon is stored before update so that update sees the new value.
                            state.icon = backButton.icon;
                            state.update();
                            return Unit.INSTANCE;
                        } else {
                            // As in tag 23, an unknown event type is logged and answered with
                            // null.
                            Logs.noMatch();
                            return null;
                        }
                    }
            }
    }
}
