/*
 * Builds CaptionStyle from a look spec, holds the one look every video view reads, and provides
 * cue layout helpers and a debug cycle. CaptionStyleStore.apply stores the look on the main looper
 * and then calls PlayerHooks.secondaryHook; views get a fresh applier from current each time they
 * ask. CueBoxLayout works in screen fractions from 0 to 1. StyleCycleTask steps switch between two
 * fixed looks.
 */
package unnamed

import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.util.Log
import androidx.media3.common.text.Cue
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.SubtitleView

/** A subtitle look as setSubtitleLook and StyleDebugReceiver give it. */
class CaptionStyleSpec(
    @JvmField val size: Float,
    @JvmField val colour: String,
    @JvmField val edge: String,
    @JvmField val background: String,
    @JvmField val opacity: Float,
    @JvmField val margin: Float,
    @JvmField val override: Boolean,
)

/**
 * A subtitle look for SubtitleStyleApplier. `shadowColor` is the colour of the base look's shadow;
 * `spacing` scales the cues' own text sizes and bitmaps.
 */
data class CaptionStyle(
    @JvmField val enabled: Boolean,
    @JvmField val foregroundColor: Int,
    @JvmField val backgroundColor: Int,
    @JvmField val edgeType: Int,
    @JvmField val edgeColor: Int,
    @JvmField val shadowColor: Int,
    @JvmField val fractionalTextSize: Float,
    @JvmField val bottomPaddingFraction: Float,
    @JvmField val applyEmbeddedStyles: Boolean,
    @JvmField val positionFraction: Float?,
    @JvmField val spacing: Float,
) {
    companion object {
        /**
         * Colours are `#RRGGBB` or `#AARRGGBB`. The background is "shadow" (behind the text),
         * "box" (the edge colour at the given opacity), "outline" or "none"; size 0 hides the
         * subtitles; override puts the look before the stream's own styles.
         */
        @JvmStatic
        fun parse(spec: CaptionStyleSpec): CaptionStyle {
            // parseColor throws IllegalArgumentException on a malformed string, so parse fails
            // before building anything.
            val edge = Color.parseColor(spec.edge)
            // The fill is the edge colour with alpha from the clamped opacity; for example, 0.75
            // gives (0.75 × 255).toInt() = 191.
            val box = when (spec.background) {
                "box" -> Color.argb((spec.opacity.coerceIn(0f, 1f) * 255).toInt(), Color.red(edge), Color.green(edge), Color.blue(edge))
                else -> Color.TRANSPARENT
            }
            // Only "shadow" and "outline" draw an edge; "box", "none" and any unknown value get
            // none.
            val edgeType = when (spec.background) {
                "shadow" -> CaptionStyleCompat.EDGE_TYPE_DROP_SHADOW
                "outline" -> CaptionStyleCompat.EDGE_TYPE_OUTLINE
                else -> CaptionStyleCompat.EDGE_TYPE_NONE
            }
            // The edge colour also serves as the shadow colour, and margin becomes the bottom
            // padding. size scales SubtitleView's default text fraction and is also kept as
            // spacing; for example, 1.5 gives 1.5 times the default.
            return CaptionStyle(
                spec.size > 0f, Color.parseColor(spec.colour), box, edgeType, edge, edge,
                SubtitleView.DEFAULT_TEXT_SIZE_FRACTION * spec.size, spec.margin, !spec.override, null, spec.size,
            )
        }
    }
}

/** The look every video view shows; none follows the system's caption settings. */
object CaptionStyleStore {
    @JvmField val handler = Handler(Looper.getMainLooper())

    @JvmField var current: CaptionStyle? = null

    @JvmStatic
    fun apply(style: CaptionStyle?) {
        // Posted, so the store and the hook call run together on the main looper, in the order
        // apply was called.
        handler.post {
            current = style
            // With no hook set, the look is still stored, and a view picks it up the next time it
            // calls applier.
            PlayerHooks.secondaryHook?.invoke()
        }
    }

    /**
     * A new applier on each call, wrapping the current look; null tells views to use the system's
     * caption settings.
     */
    @JvmStatic
    fun applier(): SubtitleStyleApplier? = current?.let { SubtitleStyleApplier(it) }
}

interface SubtitleStyling {
    fun applyBaseStyle(subtitleView: SubtitleView)

    fun applyEmbeddedStyle(subtitleView: SubtitleView)

    fun adjustCues(list: List<*>): List<*>

    fun isEnabled(): Boolean
}

/** The hooks the player's cues and the looks reach every video view by (HookAction 7 and 8). */
object PlayerHooks {
    @JvmField var primaryHook: Function0<*>? = null

    @JvmField var secondaryHook: Function0<*>? = null

    /** The cues the player shows now. */
    @JvmField var cues: List<Cue> = emptyList()
}

/** Lays bitmap cue boxes out again for SubtitleStyleApplier; one box a box, in their order. */
object CueBoxLayout {
    /** Scales a group about its bottom edge ([fromBottom]) or its top edge, each box kept centred across. */
    @JvmStatic
    fun layout(boxes: List<CueBox>, scale: Float, fromBottom: Boolean): List<CueBox> {
        // The anchor is the lowest bottom when fromBottom is set, otherwise the highest top; minOf
        // and maxOf throw on an empty list.
        val edge = if (fromBottom) boxes.maxOf { it.bottom } else boxes.minOf { it.top }
        return boxes.map {
            val width = it.width * scale
            // Each top moves relative to the anchor by scale, so the anchor edge stays put; for
            // example, anchor 0.9, top 0.8 and scale 2 give top 0.7. The width changes about the
            // box's centre.
            CueBox(it.left + (it.width - width) / 2f, edge + (it.top - edge) * scale, width, it.height * scale)
        }
    }

    /** Moves the group up or down into the screen (its top first), and each box across into it. */
    @JvmStatic
    fun normalize(boxes: List<CueBox>): List<CueBox> {
        val top = boxes.minOf { it.top }
        // A negative shift moves a group whose bottom passes 1 up, but never past top 0; for
        // example, top 0.2 and bottom 1.1 give -0.1. A group starting above 0 is moved down to it,
        // and one taller than the screen ends with its top at 0.
        val shift = minOf(0f, 1f - boxes.maxOf { it.bottom }).coerceAtLeast(-top)
        // left is clamped so the box fits across the screen; a box wider than the screen moves to
        // 0.
        return boxes.map { CueBox(it.left.coerceIn(0f, maxOf(0f, 1f - it.width)), it.top + shift, it.width, it.height) }
    }
}

/** The subtitle lab that StyleDebugReceiver drives from adb (log tag LegatoSubsLab). */
object SubsLab {
    /**
     * Read once when SubsLab is first used, so later changes to the log property don't change it.
     */
    @JvmField val enabled = Log.isLoggable("LegatoSubsLab", Log.DEBUG)

    @JvmField val handler = Handler(Looper.getMainLooper())
}

/** One step of StyleDebugReceiver's cycle: the steps take turns with two looks. */
class StyleCycleTask(private val index: Int, private val count: Int) : Runnable {
    override fun run() {
        // The index wraps over LOOKS, so even steps get the first look and odd steps the second.
        val style = LOOKS[index % LOOKS.size]
        // The log is 1-based, so index 0 of 4 prints cycle 1/4; the style prints through the data
        // class toString.
        Log.i("LegatoSubsLab", "cycle ${index + 1}/$count: $style")
        CaptionStyleStore.apply(style)
    }

    private companion object {
        /**
         * Parsed once. The second look's fill is black at alpha 191, and because its override is
         * true, embedded styles are not applied.
         */
        val LOOKS = listOf(
            CaptionStyle.parse(CaptionStyleSpec(1f, "#FFFFFF", "#000000", "shadow", 0.75f, 0.05f, false)),
            CaptionStyle.parse(CaptionStyleSpec(1.5f, "#FFFF00", "#000000", "box", 0.75f, 0.1f, true)),
        )
    }
}
