/*
 * Matches the display refresh rate to a stream's frame rate by setting the window's preferred
 * display mode. onFrameRateCandidate, setMatchFrameRateEnabled and setPaused update the shared
 * FrameRateState and ask it for the next action. applyFrameRateChange then carries out a switch or
 * restore through applyPreferredModeId, and reportStats hands a stats map to statsCallback. The
 * window comes from the activity given to setActivity, which is held only weakly. When the
 * simulation log tag is loggable at DEBUG, display modes are invented from COMMON_REFRESH_RATES
 * and the chosen mode is kept in forcedMode, while the window keeps the display's real mode id.
 */
package unnamed;

import android.app.Activity;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Display;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.react.bridge.ReactApplicationContext;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

import kotlin.NoWhenBranchMatchedException;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;

public final class FrameRateMatcher {
    /**
     * Rates offered as simulated modes; a rate's position in this array gives its id, counting up
     * from 9001.
     */
    public static final float[] COMMON_REFRESH_RATES = {60.0f, 59.94006f, 50.0f, 30.0f, 29.97003f, 25.0f, 24.0f, 23.976025f};
    /**
     * Weak so this object does not keep an activity alive; every reader treats a cleared reference
     * as no activity.
     */
    public WeakReference activityRef;
    public DisplayModeInfo currentMode;
    /**
     * Set only in simulation, to the last mode switched to, and cleared on restore; getActiveMode
     * prefers it over the real display mode.
     */
    public DisplayModeInfo forcedMode;
    /**
     * Used only in log lines here; candidates are filtered against FrameRateState's own
     * generation.
     */
    public int generation;
    public final Handler handler;
    public final DisplayChangeListener displayListener;
    public final DisplayManager displayManager;
    public final FrameRateTracker tracker;
    public TaggedCallback matchListener;
    /**
     * Updated from elapsedRealtime on each switch and each restore, while switchCount grows only
     * on switches.
     */
    public long lastSwitchTime;
    public int switchCount;
    public final FrameRateState frameRateState;
    public final Function1 statsCallback;
    public final boolean simulated;

    public FrameRateMatcher(ReactApplicationContext context, Function1 statsCallback) {
        this.statsCallback = statsCallback;
        // A main-looper handler, so display listener callbacks arrive on the main thread.
        this.handler = new Handler(Looper.getMainLooper());
        Object systemService = context.getApplicationContext().getSystemService("display");
        systemService.getClass();
        this.displayManager = (DisplayManager) systemService;
        // Simulation is fixed for this object's lifetime and is read once, from whether the tag is
        // loggable at DEBUG.
        boolean simulate = Log.isLoggable("LegatoFrameRateSim", Log.DEBUG);
        this.simulated = simulate;
        // FrameRateState is given getDisplayModes to call, so it sees simulated modes when
        // simulation is on.
        this.frameRateState = new FrameRateState(this::getDisplayModes);
        this.tracker = new FrameRateTracker();
        this.displayListener = new DisplayChangeListener(this);
        this.displayManager.registerDisplayListener(this.displayListener, this.handler);
        if (simulate) {
            Log.w("LegatoFrameRate", "display modes simulated (log.tag.LegatoFrameRateSim)");
        }
    }

    public final void applyFrameRateChange(FrameRateAction action) {
        // A null action changes nothing and skips reportStats.
        if (action == null) {
            return;
        }
        if (action instanceof SwitchModeAction) {
            int modeId = 0;
            this.switchCount++;
            this.lastSwitchTime = SystemClock.elapsedRealtime();
            // In simulation the window is asked for the display's current real mode id, because
            // the ids from 9001 upward are made up here.
            if (this.simulated) {
                Display currentDisplay = getCurrentDisplay();
                Display.Mode mode = currentDisplay != null ? currentDisplay.getMode() : null;
                if (mode != null) {
                    modeId = mode.getModeId();
                }
            } else {
                modeId = ((SwitchModeAction) action).target.modeId;
            }
            int count = this.switchCount;
            int gen = this.generation;
            SwitchModeAction switchAction = (SwitchModeAction) action;
            DisplayModeInfo target = switchAction.target;
            int targetId = target.modeId;
            String fpsText = DisplayModeFormat.formatFps(switchAction.fps);
            String targetText = DisplayModeFormat.describe(target);
            String previousText = DisplayModeFormat.describe(switchAction.previous);
            String simulatedNote;
            if (this.simulated) {
                simulatedNote = " (simulated mode " + targetId + ")";
            } else {
                simulatedNote = "";
            }
            StringBuilder builder = new StringBuilder("switch #").append(count).append(" gen=").append(gen).append(": ");
            builder.append(fpsText).append(" fps → ").append(targetText).append(" (id ");
            builder.append(targetId);
            builder.append(") from ");
            builder.append(previousText);
            builder.append("; window preferredDisplayModeId=");
            builder.append(modeId);
            builder.append(simulatedNote);
            builder.append(" t=");
            builder.append(this.lastSwitchTime);
            Log.i("LegatoFrameRate", builder.toString());
            // forcedMode must be set before reportStats at the end, so the stats show the
            // simulated target rather than the unchanged real mode.
            if (this.simulated) {
                this.forcedMode = target;
            }
            applyPreferredModeId(modeId);
            String switchText = "display switch #" + this.switchCount + " to " + DisplayModeFormat.describe(target) + " gen=" + this.generation;
            if (Log.isLoggable("LegatoZap", Log.DEBUG)) {
                Log.d("LegatoZap", "surface " + switchText + " t=" + SystemClock.elapsedRealtime());
            }
        } else {
            // A switch and the restore singleton are the only actions.
            if (!action.equals(RestoreModeAction.INSTANCE)) {
                // Any other action type is rejected with the exception a Kotlin when throws when
                // no branch matches.
                throw new NoWhenBranchMatchedException();
            }
            this.lastSwitchTime = SystemClock.elapsedRealtime();
            Log.i("LegatoFrameRate", "restore: window preferredDisplayModeId=0 (the display's own mode) t=" + this.lastSwitchTime);
            this.forcedMode = null;
            // Id 0 means the window has no preference and the system picks the mode; forcedMode is
            // cleared first so the stats show the real display again.
            applyPreferredModeId(0);
        }
        reportStats();
    }

    public final Display getCurrentDisplay() {
        Activity activity;
        WeakReference weakReference = this.activityRef;
        if (weakReference != null) {
            activity = (Activity) weakReference.get();
        } else {
            activity = null;
        }
        try {
            // Activity.getDisplay exists from API 30, hence the SDK_INT > 29 check; older releases
            // use the window manager's default display.
            if (activity != null && Build.VERSION.SDK_INT > 29) {
                return activity.getDisplay();
            }
            if (activity != null) {
                WindowManager windowManager = activity.getWindowManager();
                return windowManager.getDefaultDisplay();
            }
            // Without an activity, display 0 (Display.DEFAULT_DISPLAY) is used.
            DisplayManager displayManager = this.displayManager;
            return displayManager.getDisplay(0);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * forcedMode from simulation takes priority; otherwise this returns the real display's mode,
     * or null when there is no display or no mode.
     */
    public final DisplayModeInfo getActiveMode() {
        DisplayModeInfo forced = this.forcedMode;
        if (forced == null) {
            Display currentDisplay = getCurrentDisplay();
            Display.Mode mode = currentDisplay != null ? currentDisplay.getMode() : null;
            if (mode != null) {
                return DisplayModeFormat.fromDisplayMode(mode);
            }
            return null;
        }
        return forced;
    }

    /**
     * Returns null without a display. In simulation the selected mode is forcedMode, else the mode
     * within 0.01 Hz of the real rate, so a 60 Hz display selects id 9001. Failing both, the
     * first of the list.
     */
    public final DisplayModeSet getDisplayModes() {
        DisplayModeInfo selected;
        Display currentDisplay = getCurrentDisplay();
        if (currentDisplay == null) {
            return null;
        }
        Display.Mode mode = currentDisplay.getMode();
        // getClass() makes a null mode fail here with a NullPointerException rather than later.
        mode.getClass();
        DisplayModeInfo displayMode = DisplayModeFormat.fromDisplayMode(mode);
        int index = 0;
        if (this.simulated) {
            // Simulated modes share the real resolution and get ids from 9001 upward.
            ArrayList simulatedModes = new ArrayList(COMMON_REFRESH_RATES.length);
            int offset = 0;
            for (float rate : COMMON_REFRESH_RATES) {
                simulatedModes.add(new DisplayModeInfo(rate, 9001 + offset, displayMode.width, displayMode.height));
                offset++;
            }
            selected = this.forcedMode;
            if (selected == null) {
                for (Object candidate : simulatedModes) {
                    // Matches within 0.01 Hz, so a real 59.94 Hz display picks the 59.94006 entry
                    // (id 9002) and not 60.
                    if (Math.abs(((DisplayModeInfo) candidate).refreshRate - displayMode.refreshRate) < 0.01f) {
                        selected = (DisplayModeInfo) candidate;
                        break;
                    }
                }
                if (selected == null) {
                    // A rate that matches none of the list, such as 120 Hz, falls back to the 60
                    // Hz entry, id 9001.
                    selected = (DisplayModeInfo) CollectionsKt.first(simulatedModes);
                }
            }
            return new DisplayModeSet(simulatedModes, selected);
        }
        Display.Mode[] supportedModes = currentDisplay.getSupportedModes();
        supportedModes.getClass();
        ArrayList supported = new ArrayList(supportedModes.length);
        int length = supportedModes.length;
        while (index < length) {
            Display.Mode supportedMode = supportedModes[index];
            supportedMode.getClass();
            supported.add(DisplayModeFormat.fromDisplayMode(supportedMode));
            index++;
        }
        // For real modes, every supported mode is offered and the display's current mode is the
        // selection.
        return new DisplayModeSet(supported, displayMode);
    }

    public final void onFrameRateCandidate(int streamGeneration, float fps, String source) {
        SwitchModeAction next;
        FrameRateState state = this.frameRateState;
        if (state.matching) {
            // Candidates are logged whenever matching is on, including those rejected below.
            Log.i("LegatoFrameRate", "gen=" + streamGeneration + " " + DisplayModeFormat.formatFps(fps) + " fps (from its " + source + ")");
        }
        // A candidate is taken only from the current generation, only once per generation, and
        // only when it is finite and positive; Math.abs(fps) <= Float.MAX_VALUE is false for
        // infinity and NaN.
        if (streamGeneration == state.generation && !state.fpsReported && Math.abs(fps) <= Float.MAX_VALUE && fps > 0.0f) {
            state.fpsReported = true;
            state.streamFps = fps;
            state.targetFps = Float.valueOf(fps);
            next = state.nextSwitch();
        } else {
            next = null;
        }
        // A rejected candidate passes null, which applyFrameRateChange ignores.
        applyFrameRateChange(next);
    }

    public final void reportStats() {
        // The stats are built from the active mode, and currentMode then caches that same mode.
        Map stats = getStats();
        this.currentMode = getActiveMode();
        this.statsCallback.invoke(stats);
    }

    public final void setActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        WeakReference weakReference = this.activityRef;
        // Passing the same activity again does not re-send stats, and a null activity keeps the
        // old reference.
        if ((weakReference != null ? (Activity) weakReference.get() : null) == activity) {
            return;
        }
        this.activityRef = new WeakReference(activity);
        reportStats();
    }

    public final void setMatchFrameRateEnabled(boolean enabled) {
        String status;
        FrameRateAction action;
        FrameRateState state = this.frameRateState;
        // A repeated call with the current setting returns early, without logging or notifying
        // matchListener.
        if (enabled == state.matching) {
            return;
        }
        if (enabled) {
            status = "on";
        } else {
            status = "off";
        }
        if (enabled) {
            DisplayModeSet displayModes = getDisplayModes();
            if (displayModes == null) {
                status = status + "; no display";
            } else {
                String description = status + "; display " + DisplayModeFormat.describe(displayModes.current) + ", offers " + CollectionsKt.joinToString(displayModes.supported, ", ", "", "", -1, "...", mode -> DisplayModeFormat.describe((DisplayModeInfo) mode));
                // The system preference needs API 31; its values 0, 1 and 2 are logged as never,
                // seamless only and always, and any other value or a RuntimeException leaves
                // "unknown".
                if (Build.VERSION.SDK_INT >= 31) {
                    String preference = "unknown";
                    try {
                        int matchContentFrameRateUserPreference = this.displayManager.getMatchContentFrameRateUserPreference();
                        if (matchContentFrameRateUserPreference == 0) {
                            preference = "never";
                        } else if (matchContentFrameRateUserPreference == 1) {
                            preference = "seamless only";
                        } else if (matchContentFrameRateUserPreference == 2) {
                            preference = "always";
                        }
                    } catch (RuntimeException e) {
                        // the preference stays "unknown"
                    }
                    description = description + " · system match content frame rate: " + preference;
                }
                status = description;
            }
        }
        Log.i("LegatoFrameRate", "match frame rate ".concat(status));
        TaggedCallback taggedCallback = this.matchListener;
        if (taggedCallback != null) {
            taggedCallback.invoke(Boolean.valueOf(enabled));
        }
        // On enable, targetFps takes the last stream fps, which may be null, and FrameRateState
        // picks the switch; on disable, a restore is issued only if a mode id was applied, and
        // appliedModeId is reset first.
        if (enabled != state.matching) {
            state.matching = enabled;
            if (enabled) {
                state.targetFps = state.streamFps;
                action = state.nextSwitch();
            } else {
                state.targetFps = null;
                if (state.appliedModeId != 0) {
                    state.appliedModeId = 0;
                    action = RestoreModeAction.INSTANCE;
                } else {
                    action = null;
                }
            }
        } else {
            action = null;
        }
        applyFrameRateChange(action);
        // This runs even when action is null, so toggling always refreshes the stats; when there
        // is an action, the stats are reported twice.
        reportStats();
    }

    public final void applyPreferredModeId(int modeId) {
        Window window;
        WeakReference weakReference = this.activityRef;
        if (weakReference != null) {
            Activity activity = (Activity) weakReference.get();
            window = activity != null ? activity.getWindow() : null;
        } else {
            window = null;
        }
        if (window == null) {
            Log.w("LegatoFrameRate", "no window to ask for display mode " + modeId);
            return;
        }
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Attributes are written only when the id changes, which avoids a needless window update
        // for an unchanged id.
        if (attributes.preferredDisplayModeId == modeId) {
            return;
        }
        attributes.preferredDisplayModeId = modeId;
        window.setAttributes(attributes);
    }

    /**
     * Width, height and hz are null without an active mode, and matched is true while any non-zero
     * mode id is applied; a 1920x1080 60 Hz display with matching on after one switch gives
     * hz=60.0, matching=true and switches=1.
     */
    public final Map getStats() {
        DisplayModeInfo activeMode = getActiveMode();
        Pair typeEntry = new Pair<>("type", "display");
        Integer width = activeMode != null ? Integer.valueOf(activeMode.width) : null;
        Pair widthEntry = new Pair<>("width", width);
        Integer height = activeMode != null ? Integer.valueOf(activeMode.height) : null;
        Pair heightEntry = new Pair<>("height", height);
        Double hz = activeMode != null ? Double.valueOf(activeMode.refreshRate) : null;
        Pair hzEntry = new Pair<>("hz", hz);
        FrameRateState state = this.frameRateState;
        Boolean matching = Boolean.valueOf(state.matching);
        Pair matchingEntry = new Pair<>("matching", matching);
        Boolean matched = Boolean.valueOf(state.appliedModeId != 0);
        Pair matchedEntry = new Pair<>("matched", matched);
        Float streamFps = state.streamFps;
        Double streamFpsValue = streamFps != null ? Double.valueOf(streamFps.floatValue()) : null;

        return MapsKt.mapOf(new Pair[]{typeEntry, widthEntry, heightEntry, hzEntry, matchingEntry, matchedEntry, new Pair<>("streamFps", streamFpsValue), new Pair<>("switches", Integer.valueOf(this.switchCount)), new Pair<>("simulated", Boolean.valueOf(this.simulated))});
    }

    public final void setPaused(boolean paused) {
        FrameRateAction action;
        FrameRateState state = this.frameRateState;
        if (paused != state.paused) {
            state.paused = paused;
            // Pausing asks FrameRateState for a switch, resuming issues none, and an unchanged
            // flag does nothing.
            action = paused ? state.nextSwitch() : null;
        } else {
            action = null;
        }
        applyFrameRateChange(action);
    }
}
