package tv.legato.app;

import android.content.res.Configuration;

import androidx.core.app.PictureInPictureModeChangedInfo;
import androidx.core.util.Consumer;

import com.facebook.react.ReactActivity;

import java.util.concurrent.CopyOnWriteArrayList;

import unnamed.LifecycleHost;

public class MainActivity extends ReactActivity implements LifecycleHost {
    private final CopyOnWriteArrayList<Consumer<PictureInPictureModeChangedInfo>> pipListeners = new CopyOnWriteArrayList<>();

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
