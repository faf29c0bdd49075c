package unnamed;

import android.util.Log;

import java.util.ArrayList;

/**
 * Holds callbacks that notifyCallbacks runs in list order.
 */
public final class CallbackHolder {
    public final ArrayList callbacks;

    public CallbackHolder() {
        this.callbacks = new ArrayList();
    }

    /**
     * The owner argument is ignored; only the initial capacity differs.
     */
    public CallbackHolder(BufferOwner bufferOwner) {
        this.callbacks = new ArrayList(1);
    }

    public void notifyCallbacks() {
        for (Object obj : this.callbacks) {
            Callback2 callback = (Callback2) obj;
            try {
                callback.invoke();
            } catch (Throwable th) {
                Log.w("LegatoLive", "live buffer callback failed: " + th);
            }
        }
    }
}
