/*
 * Holds one list used in two ways: as observers that dispatch hands an event to one by one, and as
 * byte chunks that drainToBuffer joins into a single buffer. The emitting flag stops an observer
 * from starting a nested dispatch.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Iterator;

import kotlin.jvm.functions.Function1;

public final class ObserverRegistry {
    public final ArrayList observers;

    public boolean emitting;

    /**
     * Both branches create the same empty list, so the argument has no effect.
     */
    public ObserverRegistry(int i) {
        switch (i) {
            case 1:
                this.observers = new ArrayList<>();
                return;
            default:
                this.observers = new ArrayList<>();
                return;
        }
    }

    public void dispatch(Function1 event) {
        if (!this.emitting) {
            this.emitting = true;

            try {
                Iterator iterator = this.observers.iterator();

                while(iterator.hasNext()) {
                    Object observer = iterator.next();
                    event.invoke((NavigationStateObserver)observer);
                }
            } finally {
                // Reset in finally so an observer that throws does not block every later dispatch.
                this.emitting = false;
            }

        } else {
            Preconditions2.report("[RNScreens] Recursive emission on TabsNavigationStateObserverRegistry");
        }
    }

    // Joins the collected chunks into one buffer and empties the list.
    public ByteBuffer drainToBuffer(boolean directBuffer) {

        ArrayList<byte[]> buffersList = (ArrayList<byte[]>) observers;

        int dropsNo = 0;
        for (byte event[] : buffersList) {
            // Sizes the buffer first: chunks of 3 and 5 bytes give one 8-byte buffer, whose
            // position is 8 after the copies.
            dropsNo += event.length;
        }

        ByteBuffer buffer = directBuffer ?
                ByteBuffer.allocateDirect(dropsNo)
                : ByteBuffer.allocate(dropsNo);

        for (byte[] event : buffersList) {
            buffer.put(event);
        }

        buffersList.clear();

        this.emitting = false;

        return buffer;
    }


}
