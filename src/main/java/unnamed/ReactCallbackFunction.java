/*
 * One-argument callback whose kind picks one of three actions on the argument, using three untyped
 * slots captured at construction. Kind 0 forwards a loaded drawable as a back-button event, kind 1
 * calls a module method on a React instance, and any other kind dispatches an event from a screen
 * view through its event emitter's dispatcher. Every branch returns Unit.
 */
package unnamed;

import android.graphics.drawable.Drawable;

import com.facebook.react.bridge.NativeArray;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.runtime.ReactHostImpl;
import com.facebook.react.runtime.ReactInstance;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class ReactCallbackFunction implements Function1 {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public ReactCallbackFunction(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                String id = (String) this.first;
                DrawableSpec spec = (DrawableSpec) this.second;
                Function1 callback = (Function1) this.third;
                android.graphics.drawable.Drawable drawable = (Drawable) obj;
                // The drawable is passed on only if the spec still points at the same source id
                // and has no drawable yet, so a load for a source the spec no longer holds is
                // dropped.
                if (HashUtils.areEqual(id, spec.source) && spec.drawable == null) {
                    callback.invoke(new BackButtonEvent(drawable));
                }
                return Unit.INSTANCE;
            }
            case 1: {
                String module = (String) this.first;
                String method = (String) this.second;
                NativeArray args = (NativeArray) this.third;
                ReactInstance instance = (ReactInstance) obj;
                AtomicInteger atomicInteger = ReactHostImpl.x;
                // getClass forces a null check on the instance before the module call.
                instance.getClass();
                instance.callFunctionOnModule(module, method, args);
                return Unit.INSTANCE;
            }
            default: {
                EventType type = (EventType)this.first;
                EventPayload payload = (EventPayload)this.second;
                EventKey key = (EventKey)this.third;
                ScreenView screen = (ScreenView)obj;
                Objects.requireNonNull(screen);
                Objects.requireNonNull(type);
                ViewEvent eventEmitter = screen.getEventEmitter$react_native_screens_release();
                Objects.requireNonNull(eventEmitter);
                EventDispatcher eventDispatcher = (EventDispatcher)eventEmitter.dispatcher;
                ReactContext context = (ReactContext)eventEmitter.reactContext;
                int viewId = eventEmitter.viewId;
                // The event is tagged with the surface id taken from the emitter's React context
                // and with the emitter's view id.
                DispatchedEvent dispatchedEvent = new DispatchedEvent(ContextUtils.getSurfaceId(context), viewId, type, payload, key);
                eventDispatcher.c(dispatchedEvent);
                return Unit.INSTANCE;
            }
        }
    }
}
