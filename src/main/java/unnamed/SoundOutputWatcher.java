/*
 * Builds one map per audio output device and hands the list to the listener whenever it changes.
 * Each map has a kind and, when known, maxChannels and a spatial flag. The constructor takes a
 * baseline list, then registers a device callback delivered on a main-looper handler; in debug
 * mode the same handler also runs poll every 250 ms. refreshOutputs compares each new list with
 * lastOutputs and replaces it before calling the listener. stop ends both the polling and the
 * device callback.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioDeviceCallback;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.Spatializer;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

/**
 * Lists the audio outputs for JavaScript (soundDevices) and reports each change (onSoundOutputs).
 */
public final class SoundOutputWatcher {
    /**
     * The fields are typed Object and cast back at each use, for example context to Context and
     * listener to Function1.
     */
    public final Object context;
    public final Object listener;
    /**
     * Set once in the constructor; nothing in this class changes it afterwards.
     */
    public boolean debugEnabled;
    public final Object audioManager;
    public final Object deviceCallback;
    public final Object handler;
    /**
     * The last list reported; it starts as the constructor's baseline.
     */
    public Object lastOutputs;
    /**
     * Kept in a field so that stop removes the same Runnable instance that was posted. A fresh
     * this::poll would be a different instance and would not match.
     */
    public Object simulationTask;

    /**
     * Watches audio output devices on the main looper. When LegatoSoundSim logs at DEBUG (level
     * 3), it also posts the simulation task after 250 ms.
     */
    public SoundOutputWatcher(Context reactContext, Function1 listener) {
        this.context = reactContext;
        this.listener = listener;
        // "audio" is Context.AUDIO_SERVICE, so the cast to AudioManager holds.
        Object systemService = reactContext.getSystemService("audio");
        AudioManager audioManager = (AudioManager) systemService;
        this.audioManager = audioManager;
        // Captured before the callback is registered, so the first callback has a baseline to
        // compare against.
        this.lastOutputs = getCurrentOutputs();
        this.deviceCallback = new OutputDeviceCallback(this);
        this.handler = new Handler(Looper.getMainLooper());
        // This is read only after the baseline was taken, while debugEnabled was still false, so
        // the baseline is always the real device list. In debug mode the first poll's simulated
        // list differs from it and notifies the listener.
        this.debugEnabled = Log.isLoggable("LegatoSoundSim", 3);
        this.simulationTask = (Runnable) this::poll;
        // Passing the main-looper handler makes device callbacks arrive on the thread that also
        // runs poll.
        audioManager.registerAudioDeviceCallback((AudioDeviceCallback) this.deviceCallback, (Handler) this.handler);
        if (this.debugEnabled) {
            Log.w("LegatoSoundSim", "sound output simulation armed");
            ((Handler) this.handler).postDelayed((Runnable) this.simulationTask, 250L);
        }
    }

    /**
     * Notifies the listener only when the list differs from the previous one. List.equals is
     * order-sensitive, so a reorder counts as a change.
     */
    public static final void refreshOutputs(SoundOutputWatcher monitor) {
        List outputs = monitor.getCurrentOutputs();
        if (outputs.equals((List) monitor.lastOutputs)) {
            return;
        }
        // lastOutputs is replaced before the listener runs, so a refresh triggered from inside the
        // listener finds no change.
        monitor.lastOutputs = outputs;
        long elapsedRealtime = SystemClock.elapsedRealtime();
        Log.i("LegatoSoundSim", "outputs now " + outputs + " t=" + elapsedRealtime);
        ((Function1) monitor.listener).invoke(outputs);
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
                simulated = CollectionsKt.listOf(MapsKt.mapOf(pairs));
            } else if (Log.isLoggable("LegatoSoundSim", 3)) {
                simulated = CollectionsKt.listOf(new Map[]{MapsKt.mapOf(new Pair<>("kind", "speaker")), MapsKt.mapOf(new Pair<>("kind", "headphones"))});
            } else {
                // If the tag's level is later raised above DEBUG, simulated stays null and the
                // real devices are listed again.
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
        Lazy hdmiChannels = LazyKt.lazy(this::hdmiChannelCount);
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
        // Each device is mapped on its own, so two devices of the same kind give two equal maps,
        // and both are kept in device order.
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
                    // These types are recognised only from the SDK level shown; on older systems
                    // they fall through to null and are dropped.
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
            Map output;
            // Unmapped types get no map and are skipped below.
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
                // HDMI with no count of its own falls back to the plug broadcast, which the lazy
                // value computes at most once per call however many HDMI devices there are. If
                // that is also 0, maxChannels is left out.
                if (kind.equals("hdmi") && maxChannels == 0) {
                    maxChannels = ((Number) hdmiChannels.getValue()).intValue();
                }
                // LinkedHashMap keeps the keys in the order kind, maxChannels, spatial for the log
                // line; Map.equals ignores key order, so it does not affect change detection.
                LinkedHashMap properties = new LinkedHashMap();
                properties.put("kind", kind);
                if (maxChannels > 0) {
                    properties.put("maxChannels", maxChannels);
                }
                // Spatial is flagged only for headphones and Bluetooth outputs.
                if (spatialAvailable && (kind.equals("headphones") || kind.equals("bluetooth"))) {
                    properties.put("spatial", Boolean.TRUE);
                }
                output = properties;
            }
            if (output != null) {
                arrayList.add(output);
            }
        }
        return arrayList;
    }

    /** The outputs as they are now. */
    public final List devices() {
        return getCurrentOutputs();
    }

    /** The simulation's poll. */
    public final void poll() {
        SoundOutputWatcher monitor = this;
        // The check runs every 250 ms until stop removes this callback from the monitor's
        // handler.
        SoundOutputWatcher.refreshOutputs(monitor);
        ((Handler) monitor.handler).postDelayed((Runnable) monitor.simulationTask, 250L);
    }

    /** The channel count that the HDMI sink reported when it was plugged in; 0 when unknown. */
    public final int hdmiChannelCount() {
        // With a null receiver nothing is registered; the call only returns the last sticky HDMI
        // plug broadcast, or null if none was sent.
        Intent plug = ((Context) this.context).registerReceiver(null, new IntentFilter(AudioManager.ACTION_HDMI_AUDIO_PLUG));
        // 0 is also returned when the broadcast has no channel-count extra.
        return plug != null ? plug.getIntExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, 0) : 0;
    }

    /**
     * Removes any pending poll and unregisters the device callback.
     */
    public final void stop() {
        ((Handler) this.handler).removeCallbacks((Runnable) this.simulationTask);
        ((AudioManager) this.audioManager).unregisterAudioDeviceCallback((AudioDeviceCallback) this.deviceCallback);
    }
}
