/*
 * Implements compare-and-swap and take operations on an Owner's value, waiters and listeners as
 * plain field accesses under the Owner's monitor. The take methods put a TOMBSTONE in place and
 * return what was there, so only the first take gets the real list and later takes get TOMBSTONE.
 * The put methods write without locking.
 */
package unnamed;

// Atomic helper that guards every update with a lock on the owner.
public final class SynchronizedAtomicUpdater extends Preconditions {

    @Override
    public final Signal takeListeners(Owner AbstractQueuedSynchronizerObj) {
        Signal empty = Signal.TOMBSTONE;
        synchronized (AbstractQueuedSynchronizerObj) {
            Signal receivedSignal = AbstractQueuedSynchronizerObj.listeners;
            // Once TOMBSTONE is in place it is returned as is and not written again.
            if (receivedSignal != empty) {
                AbstractQueuedSynchronizerObj.listeners = empty;
            }
            return receivedSignal;
        }
    }

    @Override
    public final Waiter takeWaiters(Owner OwnerObj) {
        Waiter empty = Waiter.TOMBSTONE;
        synchronized (OwnerObj) {
            Waiter waiterObj = OwnerObj.waiters;
            if (waiterObj != empty) {
                OwnerObj.waiters = empty;
            }
            return waiterObj;
        }
    }

    @Override
    public final boolean casValue(Owner OwnerObj, Object Else, Object objectToChange) {
        synchronized (OwnerObj) {
            // Compares by reference, not with equals, so only the exact expected object matches.
            if (OwnerObj.value == Else) {
                OwnerObj.value = objectToChange;
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public final boolean casWaiters(Owner OwnerObj, Waiter ElseObj, Waiter objectToChange) {
        synchronized (OwnerObj) {
            if (OwnerObj.waiters == ElseObj) {
                OwnerObj.waiters = objectToChange;
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    public final void putNext(Waiter thisObj, Waiter NextObj){
        // Written without the lock, unlike the swaps above.
        thisObj.next = NextObj;
    }

    @Override
    public final void putThread(Waiter Obj, Thread newThread){
        Obj.thread = newThread;
    }
}
