package unnamed;

import android.app.Activity;
import android.content.Context;
import android.hardware.display.DisplayManager;

import androidx.media3.common.Format;
import androidx.media3.exoplayer.video.VideoFrameMetadataListener;

import java.util.Collections;
import java.util.Map;

import kotlin.jvm.functions.Function1;

/*
 * Placeholders for frame-rate matching and the subtitle hooks (FrameRateMatcher, FrameRateListener,
 * LazyModuleProvider 7 and 8), which are not in the build yet: each has only the members that the
 * built code names, under the names it uses there, and does nothing. The real files stay
 * excluded; the change that brings them in deletes this file and joins these names to theirs.
 */
final class DisplayMonitor {
    Function1 onChange;
    int generation;
    final FrameRateState frameRateState = new FrameRateState();
    final FrameRateTracker refreshTracker = new FrameRateTracker();
    final DisplayManager displayManager;
    final DisplayManager.DisplayListener displayListener = new DisplayManager.DisplayListener() {
        @Override
        public void onDisplayAdded(int displayId) {
        }

        @Override
        public void onDisplayRemoved(int displayId) {
        }

        @Override
        public void onDisplayChanged(int displayId) {
        }
    };

    DisplayMonitor(Context context, Function1 statsCallback) {
        displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
    }

    Map snapshot() {
        return Collections.emptyMap();
    }

    void setPaused(boolean paused) {
    }

    void setActivity(Activity activity) {
    }
}

final class FrameRateState {
    int generation;
    boolean reported;
    Object lastRate;
    Object lastMode;
}

final class FrameRateTracker {
    int generation;
    boolean armed;
}

final class FrameMetadataListener implements VideoFrameMetadataListener {
    FrameMetadataListener(LiveStreamPlayer player) {
    }

    @Override
    public void onVideoFrameAboutToBeRendered(long presentationTimeUs, long releaseTimeNs, Format format,
            android.media.MediaFormat mediaFormat) {
    }
}

final class PlayerHooks {
    static Object primaryHook;
    static Object secondaryHook;
}

final class HookAction {
    HookAction(int kind) {
    }
}
