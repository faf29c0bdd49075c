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
 * Fields are typed Object because the two constructors store different things in them. The asset
 * constructor puts an executor in context, diagnostics in listener, a string in handler, a file in
 * deviceCallback and profile version bytes in audioManager.
 */
public final class AudioOutputMonitor {
    public final Object context;
    public final Object listener;
    public boolean debugEnabled;
    public final Object audioManager;
    public final Object deviceCallback;
    public final Object handler;
    public Object lastOutputs;
    public Object simulationTask;

    /**
     * Watches audio output devices on the main looper. When LegatoSoundSim logs at DEBUG (level
     * 3), it also posts the simulation task after 250 ms.
     */
    public AudioOutputMonitor(ReactApplicationContext reactContext, BridgeDispatcher listener) {
        this.context = reactContext;
        this.listener = listener;
        Object systemService = reactContext.getSystemService("audio");
        AudioManager audioManager = (AudioManager) systemService;
        this.audioManager = audioManager;
        // Captured before the callback is registered, so the first callback has a baseline to
        // compare against.
        this.lastOutputs = getCurrentOutputs();
        this.deviceCallback = new OutputDeviceCallback(1, this);
        this.handler = new Handler(Looper.getMainLooper());
        this.debugEnabled = Log.isLoggable("LegatoSoundSim", 3);
        this.simulationTask = new TaggedRunnable(25, this);
        audioManager.registerAudioDeviceCallback((AudioDeviceCallback) this.deviceCallback, (Handler) this.handler);
        if (this.debugEnabled) {
            Log.w("LegatoSoundSim", "sound output simulation armed");
            ((Handler) this.handler).postDelayed((TaggedRunnable) this.simulationTask, 250L);
        }
    }

    /**
     * Notifies the listener only when the list differs from the previous one. List.equals is
     * order-sensitive, so a reorder counts as a change.
     */
    public static final void refreshOutputs(AudioOutputMonitor monitor) {
        List outputs = monitor.getCurrentOutputs();
        if (outputs.equals((List) monitor.lastOutputs)) {
            return;
        }
        monitor.lastOutputs = outputs;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        Log.i("LegatoSoundSim", "outputs now " + outputs + " t=" + elapsedRealtime);
        ((BridgeDispatcher) monitor.listener).invoke(outputs);
    }

    /**
     * Returns null when the asset cannot be opened. openFd fails on compressed assets, and that
     * case is reported to the diagnostics.
     */
    public FileInputStream openAssetStream(AssetManager manager, String str) throws IOException {
        try {
            return manager.openFd(str).createInputStream();
        } catch (FileNotFoundException e) {
            String message = e.getMessage();
            if (message != null && message.contains("compressed")) {
                ((InstallDiagnostics) this.listener).reportCompressedAsset();
            }
            return null;
        }
    }

    /**
     * Simulated lists appear only when debugEnabled was set at construction. VERBOSE (level 2) is
     * rechecked on every call and takes precedence.
     */
    public List getCurrentOutputs() {
        AudioManager audioManager = (AudioManager) this.audioManager;
        List simulated;
        if (this.debugEnabled) {
            // verbose logging simulates an HDMI output, debug logging a speaker and headphones
            if (Log.isLoggable("LegatoSoundSim", 2)) {
                Pair[] pairs = new Pair[2];
                pairs[0] = new Pair<>("kind", "hdmi");
                Integer maxChannels = 8;
                pairs[1] = new Pair<>("maxChannels", maxChannels);
                simulated = ListUtils.listOf(MapUtils.mapOf(pairs));
            } else if (Log.isLoggable("LegatoSoundSim", 3)) {
                simulated = CollectionUtils.listOf(new Map[]{SingletonMaps.mapOf("kind", "speaker"), SingletonMaps.mapOf("kind", "headphones")});
            } else {
                simulated = null;
            }
        } else {
            simulated = null;
        }
        if (simulated != null) {
            return simulated;
        }
        // The HDMI channel count is computed lazily, only when an HDMI device reports no channel
        // counts.
        IndexedProvider hdmiChannelProvider = new IndexedProvider(25, this);
        LazyValue hdmiChannels = new LazyValue(hdmiChannelProvider);
        boolean spatialAvailable;
        // The Spatializer exists from API 32. Any failure counts as unavailable, and an immersive
        // level of 0 means none.
        if (Build.VERSION.SDK_INT >= 32) {
            try {
                Spatializer spatializer = audioManager.getSpatializer();
                spatialAvailable = spatializer.isAvailable() && spatializer.isEnabled() && spatializer.getImmersiveAudioLevel() != 0;
            } catch (Exception e) {
                spatialAvailable = false;
            }
        } else {
            spatialAvailable = false;
        }
        // 2 is GET_DEVICES_OUTPUTS.
        AudioDeviceInfo[] devices = audioManager.getDevices(2);
        ArrayList arrayList = new ArrayList();
        for (AudioDeviceInfo audioDeviceInfo : devices) {
            int type = audioDeviceInfo.getType();
            String kind;
            // Maps AudioDeviceInfo types to kinds, e.g. 2 built-in speaker, 3/4 wired
            // headset/headphones, 8 Bluetooth A2DP, 9/10 HDMI/ARC, 11/12 USB. Newer types are
            // checked against the SDK, and unmapped types are dropped.
            switch (type) {
                case 2:
                    kind = "speaker";
                    break;
                case 3:
                case 4:
                    kind = "headphones";
                    break;
                case 6:
                    kind = "optical";
                    break;
                case 8:
                    kind = "bluetooth";
                    break;
                case 9:
                case 10:
                    kind = "hdmi";
                    break;
                case 11:
                case 12:
                    kind = "usb";
                    break;
                default: {
                    int sdk = Build.VERSION.SDK_INT;
                    if (sdk >= 26 && type == 22) {
                        kind = "headphones";
                        break;
                    }
                    if (sdk >= 31 && type == 29) {
                        kind = "hdmi";
                        break;
                    }
                    if (sdk >= 31 && type == 26) {
                        kind = "headphones";
                        break;
                    }
                    if (sdk >= 31 && type == 27) {
                        kind = "speaker";
                        break;
                    }
                    kind = null;
                    break;
                }
            }
            PropertyMap output;
            if (kind == null) {
                output = null;
            } else {
                // Takes the largest reported count, e.g. [2, 6] gives 6. An empty array means
                // unknown, treated as 0, and then maxChannels is omitted.
                int[] channelCounts = audioDeviceInfo.getChannelCounts();
                Integer largestCount;
                if (channelCounts.length == 0) {
                    largestCount = null;
                } else {
                    int max = channelCounts[0];
                    for (int k = 1; k < channelCounts.length; k++) {
                        if (max < channelCounts[k]) {
                            max = channelCounts[k];
                        }
                    }
                    largestCount = max;
                }
                int maxChannels = largestCount != null ? largestCount : 0;
                if (kind.equals("hdmi") && maxChannels == 0) {
                    maxChannels = ((Number) hdmiChannels.getValue()).intValue();
                }
                PropertyMap properties = new PropertyMap();
                properties.put("kind", kind);
                if (maxChannels > 0) {
                    properties.put("maxChannels", maxChannels);
                }
                // Spatial is flagged only for headphones and Bluetooth outputs.
                if (spatialAvailable && (kind.equals("headphones") || kind.equals("bluetooth"))) {
                    properties.put("spatial", Boolean.TRUE);
                }
                output = properties.build();
            }
            if (output != null) {
                arrayList.add(output);
            }
        }
        return arrayList;
    }

    /**
     * Relies on context holding the executor set by the asset constructor.
     */
    public void postEvent(Serializable data, int frameId) {
        ((Executor) this.context).execute(new ResultTask(frameId, 1, this, data));
    }

    /**
     * Chooses profile version bytes by SDK level. Levels 24–25, 26, 27, 28–30 and 31–34 share a
     * value, and anything outside 24–34 gets null.
     */
    public AudioOutputMonitor(AssetManager assetManager, Executor executor, InstallDiagnostics diagnostics, String str, File file) {
        byte[] profileVersion;
        // Always false here, so no sound simulation runs.
        this.debugEnabled = false;
        this.context = executor;
        this.listener = diagnostics;
        this.handler = str;
        this.deviceCallback = file;
        int i = Build.VERSION.SDK_INT;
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
        this.audioManager = profileVersion;
    }
}
