/*
 * Tracks whether one observer of a shared owner is active and keeps the owner's active-observer
 * count c in step. Subclasses supply wantsActive and may override detach and belongsTo. setActive
 * applies each change: it calls owner.f() when the count leaves zero and owner.g() when it returns
 * to zero.
 */
package unnamed;

public abstract class ObserverWrapper {
    public final androidx.lifecycle.b owner;
    public final ValueObserver callback;
    public boolean active;
    public int version;

    public ObserverWrapper(androidx.lifecycle.b owner, ValueObserver callback) {
        this.owner = owner;
        this.version = -1;
        this.callback = callback;
    }

    public abstract boolean wantsActive();

    public void detach() {
    }

    public boolean belongsTo(ObserverOwner owner) {
        return false;
    }

    public final void setActive(boolean mActive) {
        // An unchanged state returns early, so c moves only once per real transition.
        if (mActive == this.active) {
            return;
        }
        this.active = mActive;

        int wasActive = mActive ? 1 : -1;
        androidx.lifecycle.b liveData = owner;
        int prevActiveCount = liveData.c;
        liveData.c = wasActive + prevActiveCount;
        // Field d marks a loop already running: a nested call only adjusts c, and the running loop
        // sees the new count on its next pass. For example, 0 to 1 calls f(); if f() drops c back
        // to 0, the next pass calls g(). d is reset even when f() or g() throws.
        if (!liveData.d) {
            liveData.d = true;
            while (true) {
                try {
                    int activeCount = liveData.c;
                    if (prevActiveCount == activeCount) {
                        break;
                    }
                    boolean becameInactive = prevActiveCount > 0 && activeCount == 0;
                    boolean becameActive = prevActiveCount == 0 && activeCount > 0;
                    prevActiveCount = activeCount;
                    if (becameActive) {
                        liveData.f();
                    } else if (becameInactive) {
                        liveData.g();
                    }
                } catch (Throwable t) {
                    liveData.d = false;
                    throw t;
                }
            }
            liveData.d = false;
        }

        if (active) {
            liveData.c(this);
        }
    }
}
