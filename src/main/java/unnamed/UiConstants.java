/*
 * Loading this class sets defaultValue to 0, reads the shared linear interpolator and builds a
 * main-looper Handler with a MainHandlerCallback.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.animation.LinearInterpolator;

public abstract class UiConstants {
    public static final int defaultValue;

    static {
        defaultValue = 0;
        LinearInterpolator linearInterpolator = InterpolatorHolder.linearInterpolator;
        new Handler(Looper.getMainLooper(), new MainHandlerCallback());
    }
}
