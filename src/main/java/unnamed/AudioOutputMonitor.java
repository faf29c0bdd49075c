/*
 * Holds an executor, a diagnostics sink, a string, a file and a byte array chosen by the running
 * Android API level, and uses them to open asset streams and hand data to the executor. The
 * constructor sets every field, and both methods cast fields it sets, so they only work on
 * instances built by that constructor. openAssetStream turns a not-found asset into null, while
 * postEvent wraps its data in a ResultTask run on the executor.
 */
package unnamed;

import android.content.res.AssetManager;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.Spatializer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.facebook.react.bridge.ReactApplicationContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import kotlin.Pair;

/**
 * Fields are typed Object because this class was merged with the app's SoundOutputWatcher, which
 * stored other things in them. The asset constructor puts an executor in context, diagnostics in
 * listener, a string in handler, a file in deviceCallback and profile version bytes in audioManager.
 */
public final class AudioOutputMonitor {
    public final Object context;
    public final Object listener;
    public boolean debugEnabled;
    public final Object audioManager;
    public final Object deviceCallback;
    public final Object handler;

    /**
     * Opens the asset through a file descriptor. A FileNotFoundException gives null to the caller
     * instead of an exception, and any other IOException propagates.
     */
    public FileInputStream openAssetStream(AssetManager manager, String str) throws IOException {
        try {
            return manager.openFd(str).createInputStream();
        } catch (FileNotFoundException e) {
            String message = e.getMessage();
            // Only a not-found message mentioning compression reaches the diagnostics, since the
            // file descriptor route fails for compressed assets; a null message is skipped.
            if (message != null && message.contains("compressed")) {
                ((InstallDiagnostics) this.listener).reportCompressedAsset();
            }
            return null;
        }
    }

    /**
     * Returns at once; the task is queued on the executor stored in context, together with this
     * monitor, the frame id and the data.
     */
    public void postEvent(Serializable data, int frameId) {
        ((Executor) this.context).execute(new ResultTask(frameId, 1, this, data));
    }

    /**
     * Assigns the shared fields first, then chooses the profile bytes for the current SDK level.
     */
    public AudioOutputMonitor(AssetManager assetManager, Executor executor, InstallDiagnostics diagnostics, String str, File file) {
        byte[] profileVersion;
        this.debugEnabled = false;
        this.context = executor;
        this.listener = diagnostics;
        this.handler = str;
        this.deviceCallback = file;
        int i = Build.VERSION.SDK_INT;
        // Levels above 34 or below 24 get no profile bytes; levels in between share arrays in
        // groups, e.g. API 29 falls in the 28–30 group and gets FOR_API_28.
        if (i > 34) {
            profileVersion = null;
        } else if (i < 24) {
            profileVersion = null;
        } else {
            switch (i) {
                case 24:
                case 25:
                    profileVersion = ProfileVersion.FOR_API_24;
                    break;
                case 26:
                    profileVersion = ProfileVersion.FOR_API_26;
                    break;
                case 27:
                    profileVersion = ProfileVersion.FOR_API_27;
                    break;
                case 28:
                case 29:
                case 30:
                    profileVersion = ProfileVersion.FOR_API_28;
                    break;
                case 31:
                case 32:
                case 33:
                case 34:
                    profileVersion = ProfileVersion.FOR_API_31;
                    break;
                default:
                    profileVersion = null;
                    break;
            }
        }
        // Stays null on unsupported levels, so code reading audioManager has to allow for null.
        this.audioManager = profileVersion;
    }
}
