/*
 * Gives the default display three 1080p modes and makes a window's preferred mode take effect at
 * the next pre-draw pass, as on a device. It also reads back each SubtitleView's style and cues
 * through reflection, for printing. install must run once the activity exists, because it hooks
 * the activity's decor view.
 */
package tv.legato.app

import android.app.Activity
import android.view.Display
import android.view.View
import android.view.ViewGroup
import androidx.media3.common.text.Cue
import androidx.media3.ui.CaptionStyleCompat
import androidx.media3.ui.SubtitleView
import org.robolectric.android.internal.DisplayConfig
import org.robolectric.shadows.ShadowDisplayManager
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import java.util.function.Consumer

/**
 * The display's half of the device, which Robolectric lacks: a TV's modes (1920x1080 at 60, 50
 * and 25 Hz, 60 first), the switch to the mode that the activity's window asks for with
 * preferredDisplayModeId (0 gives the first mode back), and what its subtitle views show.
 */
object DisplayDevice {
  /**
   * The ids are 1 to 3 in array order, so modes[0], 60 Hz, is both the starting mode and the
   * fallback.
   */
  val modes = arrayOf(mode(1, 60f), mode(2, 50f), mode(3, 25f))

  fun install(activity: Activity) {
    ShadowDisplayManager.setSupportedModes(Display.DEFAULT_DISPLAY, *modes)
    switchTo(modes[0].modeId)
    // A window's new attributes reach the display with its next traversal, as on a device.
    activity.window.decorView.viewTreeObserver.addOnPreDrawListener {
      // For example, a window asking for id 2 switches the display to 50 Hz, and setting the id
      // back to 0 returns it to id 1 at 60 Hz.
      val wanted = activity.window.attributes.preferredDisplayModeId.takeIf { it != 0 } ?: modes[0].modeId
      // The display is switched only on an actual change, not on every frame; returning true lets
      // the draw go ahead.
      if (activity.display!!.mode.modeId != wanted) switchTo(wanted)
      true
    }
  }

  /**
   * All modes share the 1920x1080 size and differ only in refresh rate.
   */
  private fun mode(id: Int, hz: Float): Display.Mode =
    ShadowDisplayManager.ModeBuilder.modeBuilder(id).setWidth(1920).setHeight(1080).setRefreshRate(hz).build()

  private fun switchTo(modeId: Int) {
    // Each change replaces the config's modes with a fresh copy and sets the active mode id.
    val change = Consumer<DisplayConfig> {
      it.supportedModes = modes.copyOf()
      it.modeId = modeId
    }
    ReflectionHelpers.callStaticMethod<Unit>(
      ShadowDisplayManager::class.java, "changeDisplay",
      ClassParameter.from(Int::class.javaPrimitiveType, Display.DEFAULT_DISPLAY),
      ClassParameter.from(Consumer::class.java, change),
    )
  }

  /** Each subtitle view's look and its cues as laid out (fractions of the view). */
  fun subtitles(activity: Activity): List<Map<String, Any?>> = views(activity.window.decorView).map { view ->
    val style = ReflectionHelpers.getField<CaptionStyleCompat>(view, "style")
    // The values come from SubtitleView's private fields by name, and colours print as eight ARGB
    // hex digits, e.g. opaque white (-1) gives #FFFFFFFF.
    mapOf(
      "textSize" to ReflectionHelpers.getField<Float>(view, "defaultTextSize"),
      "bottomPadding" to ReflectionHelpers.getField<Float>(view, "bottomPaddingFraction"),
      "colour" to "#%08X".format(style.foregroundColor),
      "box" to "#%08X".format(style.backgroundColor),
      "edge" to style.edgeType,
      "edgeColour" to "#%08X".format(style.edgeColor),
      "cues" to ReflectionHelpers.getField<List<Cue>>(view, "cues").map { cue ->
        mapOf(
          "text" to cue.text?.toString(), "bitmap" to (cue.bitmap != null), "line" to cue.line, "lineType" to cue.lineType,
          "lineAnchor" to cue.lineAnchor, "position" to cue.position, "size" to cue.size, "height" to cue.bitmapHeight,
        )
      },
    )
  }

  /**
   * Walks the tree depth-first and stops at each SubtitleView without looking inside it.
   */
  private fun views(view: View): List<SubtitleView> = when (view) {
    is SubtitleView -> listOf(view)
    is ViewGroup -> (0 until view.childCount).flatMap { views(view.getChildAt(it)) }
    else -> emptyList()
  }
}
