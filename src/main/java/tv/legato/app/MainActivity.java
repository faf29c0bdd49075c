/*
 * Hosts the React Native component "main" and routes key presses and picture-in-picture changes
 * out of the activity. onCreate installs a TaggedCallback as KeyEventEmitter's listener, and
 * dispatchKeyEvent asks it before the normal view dispatch. Picture-in-picture listeners register
 * through the LifecycleHost methods, and all of them receive each mode change.
 */
package tv.legato.app;

import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.core.app.PictureInPictureModeChangedInfo;
import androidx.core.util.Consumer;

import com.facebook.react.ReactActivity;

import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.KeyEventEmitter;
import unnamed.LifecycleHost;
import unnamed.SplashExitListener;
import unnamed.TaggedCallback;

public class MainActivity extends ReactActivity implements LifecycleHost {
    /**
     * Copy-on-write so a listener can add or remove itself inside accept; the loop in
     * onPictureInPictureModeChanged keeps iterating the snapshot it started with.
     */
    private final CopyOnWriteArrayList<Consumer<PictureInPictureModeChangedInfo>> pipListeners = new CopyOnWriteArrayList<>();

    /** Restores the system bars when the splash screen exits, then lets it go. */
    public final SplashExitListener splashExit = new SplashExitListener(this, provider -> provider.remove());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The listener is a static field, so each new activity's onCreate replaces it and keys go
        // to the latest instance.
        KeyEventEmitter.listener = new TaggedCallback(9, this);
        // getSplashScreen exists only from API 31, so older devices run without the exit listener.
        if (Build.VERSION.SDK_INT >= 31) {
            getSplashScreen().setOnExitAnimationListener(splashExit);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Boolean.TRUE.equals counts a null or non-Boolean result as not consumed; only a true
        // result skips super's dispatch.
        return Boolean.TRUE.equals(KeyEventEmitter.listener.invoke(event)) || super.dispatchKeyEvent(event);
    }

    /**
     * The key listener's body: forwards the remote's keys to JavaScript and keeps the last one.
     * The d-pad and channel keys stay with JavaScript; the others go on to the views as well.
     */
    public static boolean handleKeyEvent(MainActivity activity, KeyEvent event) {
        int keyCode = event.getKeyCode();
        // Only codes in ignoredKeyCodes are recorded and emitted; any other code returns false at
        // once and reaches the views untouched.
        if (!KeyEventEmitter.ignoredKeyCodes.contains(keyCode)) {
            return false;
        }
        KeyEventEmitter.lastKeyEvent = event;
        KeyEventEmitter.lastKeyCount = event.getRepeatCount();
        KeyEventEmitter.emitKeyEvent(activity, keyCode, event.getAction(), event.getFlags(), event.getDeviceId());
        // For example, a code in ignoredKeyCodes but not in handledKeyCodes is emitted and still
        // dispatched to the views.
        return KeyEventEmitter.handledKeyCodes.contains(keyCode);
    }

    @Override
    protected String getMainComponentName() {
        return "main";
    }

    @Override
    public void addListener(Consumer<PictureInPictureModeChangedInfo> listener) {
        pipListeners.add(listener);
    }

    @Override
    public void removeListener(Consumer<PictureInPictureModeChangedInfo> listener) {
        pipListeners.remove(listener);
    }

    @Override
    public void onPictureInPictureModeChanged(boolean isInPictureInPictureMode, Configuration newConfig) {
        super.onPictureInPictureModeChanged(isInPictureInPictureMode, newConfig);
        PictureInPictureModeChangedInfo info = new PictureInPictureModeChangedInfo(isInPictureInPictureMode, newConfig);
        for (Consumer<PictureInPictureModeChangedInfo> listener : pipListeners) {
            listener.accept(info);
        }
    }
}
