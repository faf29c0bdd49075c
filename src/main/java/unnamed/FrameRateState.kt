package unnamed

import android.hardware.display.DisplayManager
import android.view.Display
import java.util.Locale
import kotlin.math.abs
import kotlin.math.roundToInt

/** A display mode, as FrameRateMatcher reports and asks for it. */
data class DisplayModeInfo(
    @JvmField val refreshRate: Float,
    @JvmField val modeId: Int,
    @JvmField val width: Int,
    @JvmField val height: Int,
)

/** The modes a display offers and the one it is in. */
class DisplayModeSet(@JvmField val supported: List<DisplayModeInfo>, @JvmField val current: DisplayModeInfo)

/** What FrameRateMatcher does to the window: switch to a mode, or give the choice back. */
sealed class FrameRateAction

/**
 * previous is the mode in place before the switch, and fps is the rate the target was chosen for.
 */
data class SwitchModeAction(
    @JvmField val target: DisplayModeInfo,
    @JvmField val previous: DisplayModeInfo,
    @JvmField val fps: Float,
) : FrameRateAction()

/**
 * Carries no data, so this one shared object stands for every restore.
 */
object RestoreModeAction : FrameRateAction()

/**
 * The matcher's state. A mode switch blanks the screen a moment, so it is asked for only while the
 * video fills the screen (`paused`, which SurfaceSwitcher sets) and matching is on.
 */
class FrameRateState(private val displayModes: () -> DisplayModeSet?) {
    @JvmField var matching = false
    @JvmField var paused = false
    @JvmField var generation = 0
    @JvmField var fpsReported = false
    @JvmField var streamFps: Float? = null
    @JvmField var targetFps: Float? = null
    /**
     * nextSwitch sets this to the chosen mode's id each time it returns a switch.
     */
    @JvmField var appliedModeId = 0

    /**
     * The switch to a mode of the current resolution whose refresh rate is the target rate or a
     * whole multiple of it (the lowest multiple first); none while the current mode fits already.
     */
    fun nextSwitch(): SwitchModeAction? {
        // Nothing is switched without a target rate, and a null from displayModes stops the choice
        // as well.
        val fps = targetFps ?: return null
        if (!matching || !paused) return null
        val modes = displayModes() ?: return null
        val current = modes.current
        if (fits(current.refreshRate, fps)) return null
        // For 25 fps on a 1920x1080 display that offers 50, 60 and 100 Hz, both 50 and 100 fit,
        // and minByOrNull picks 50; 60 Hz fails because 2 × 25 is 10 Hz away.
        val target = modes.supported
            .filter { it.width == current.width && it.height == current.height && fits(it.refreshRate, fps) }
            .minByOrNull { it.refreshRate } ?: return null
        // The id is recorded here, when the switch is chosen, before the caller applies it.
        appliedModeId = target.modeId
        return SwitchModeAction(target, current, fps)
    }

    // Within 0.05 %, so 59.94 Hz fits 29.97 fps but not 30.
    private fun fits(refreshRate: Float, fps: Float): Boolean {
        // roundToInt picks the nearest multiple. A refresh rate below half the target rounds to 0
        // and is rejected: 24 Hz for 60 fps gives 0.4, which rounds to 0.
        val multiple = (refreshRate / fps).roundToInt()
        // The tolerance scales with the refresh rate, so at 60 Hz the gap may be at most 0.03 Hz.
        return multiple >= 1 && abs(refreshRate - multiple * fps) <= refreshRate * 0.0005f
    }
}

/** FrameRateListener's measurement: armed for one generation (`modeId`) at each open. */
class FrameRateTracker {
    @JvmField var active = false
    @JvmField var modeId = 0
    @JvmField var lastModeId = 0
    @JvmField val window = FrameWindow()

    /** Up to 12 frame intervals of the stream, in µs. */
    class FrameWindow {
        @JvmField var count = 0
        // Starts at Long.MIN_VALUE, before any frame's timestamp has been stored.
        @JvmField var lastTimestamp = Long.MIN_VALUE
        // A fixed capacity of 12 slots, matching the window's limit of 12 intervals.
        @JvmField val intervals = LongArray(12)

        companion object {
            /** The rates a measurement snaps to. */
            @JvmField
            val commonRates = floatArrayOf(
                23.976025f, 24f, 25f, 29.97003f, 30f, 47.952045f, 48f, 50f, 59.94006f, 60f, 100f, 119.88012f, 120f
            )
        }
    }
}

/** Hands a measured rate to the matcher on its thread. */
class FrameRateRunnable(private val generation: Int, private val matcher: FrameRateMatcher, private val fps: Float) : Runnable {
    /**
     * Passes on the generation captured when the runnable was made, together with the measured
     * rate.
     */
    override fun run() = matcher.onFrameRateCandidate(generation, fps, "frame timing")
}

/** A display that changed (its mode, after a switch) is reported again. */
class DisplayChangeListener(private val matcher: FrameRateMatcher) : DisplayManager.DisplayListener {
    /**
     * Displays that are added or removed are ignored, and only a change triggers a report.
     */
    override fun onDisplayAdded(displayId: Int) {}

    override fun onDisplayRemoved(displayId: Int) {}

    override fun onDisplayChanged(displayId: Int) = matcher.reportStats()
}

object DisplayModeFormat {
    /** 25 for 25.0, 59.94 for 59.94006. */
    @JvmStatic
    fun formatFps(fps: Float): String = String.format(Locale.US, "%.3f", fps).trimEnd('0').trimEnd('.')

    @JvmStatic
    fun describe(mode: DisplayModeInfo): String = "${mode.width}x${mode.height}@${formatFps(mode.refreshRate)}"

    @JvmStatic
    fun fromDisplayMode(mode: Display.Mode) =
        DisplayModeInfo(mode.refreshRate, mode.modeId, mode.physicalWidth, mode.physicalHeight)
}
