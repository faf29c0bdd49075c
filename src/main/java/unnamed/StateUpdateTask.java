/*
 * Runs one of two updates on the object reached through holder.c's field a, chosen by kind. Kind 0
 * stores payload in Y and dispatches event 1015; kind 1 dispatches event 1020 carrying payload,
 * then clears P and Y.
 */
package unnamed;

public final class StateUpdateTask implements Runnable {
    public final int kind;
    public final LifecycleHolder holder;
    public final SyncLock payload;

    public StateUpdateTask(LifecycleHolder holder, SyncLock payload, int kind) {
        this.kind = kind;
        this.holder = holder;
        this.payload = payload;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            // Uses the time from K() for event 1015.
            case 0:
                LifecycleHolder lifecycleHolder = this.holder;
                SyncLock syncLock = this.payload;
                SurfaceListener surfaceListener = (SurfaceListener) lifecycleHolder.c;
                String str = Scaling.a;
                el1 outer = surfaceListener.a;
                outer.Y = syncLock;
                EventDispatcher2 eventDispatcher2 = outer.r;
                eventDispatcher2.L(eventDispatcher2.K(), 1015, new EventFactory(23));
                return;
            default:
                LifecycleHolder lifecycleHolder2 = this.holder;
                SyncLock syncLock2 = this.payload;
                // acquire and release the payload's monitor before dispatching
                synchronized (syncLock2) {
                }
                SurfaceListener surfaceListener2 = (SurfaceListener) lifecycleHolder2.c;
                String str2 = Scaling.a;
                el1 outer2 = surfaceListener2.a;
                EventDispatcher2 eventDispatcher22 = outer2.r;
                // Event time comes from H applied to d.f of the dispatcher.
                i9 eventTime = eventDispatcher22.H((MediaIdentity) eventDispatcher22.d.f);
                eventDispatcher22.L(eventTime, 1020, new j4(eventTime, syncLock2, 17));
                // Cleared only after the 1020 event has been built with payload.
                outer2.P = null;
                outer2.Y = null;
                return;
        }
    }
}
