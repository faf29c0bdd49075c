/*
 * Holds Function0 callbacks and invokes each one in list order; a Throwable from one is logged
 * with the tag "LegatoLive" and the rest still run.
 */
package unnamed;

import android.util.Log;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;

public final class CallbackHolder {
    public final ArrayList callbacks;

    public CallbackHolder() {
        this.callbacks = new ArrayList();
    }

    public void notifyCallbacks() {
        for (Object obj : this.callbacks) {
            Function0 callback = (Function0) obj;
            try {
                callback.invoke();
            } catch (Throwable th) {
                Log.w("LegatoLive", "live buffer callback failed: " + th);
            }
        }
    }
}
