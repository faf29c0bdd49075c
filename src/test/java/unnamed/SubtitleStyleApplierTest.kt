/*
 * Tests SubtitleStyleApplier, which restyles the player's subtitle view from a CaptionStyle and
 * moves or scales cues so they stay above a bottom margin. text and bitmap build cues with
 * fractional lines. look builds an applier from a spec of size, colours, edge, opacity, margin and
 * an override flag. One test goes through the module and the mounted view; the others call
 * adjustCues directly.
 */
package unnamed

import android.graphics.Bitmap
import android.os.Looper
import androidx.media3.common.text.Cue
import androidx.media3.common.text.CueGroup
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.legato.app.DisplayDevice
import tv.legato.app.Host

@RunWith(RobolectricTestRunner::class)
class SubtitleStyleApplierTest {
  private fun text(line: Float, anchor: Int) =
    Cue.Builder().setText("words").setLine(line, Cue.LINE_TYPE_FRACTION).setLineAnchor(anchor).build()

  private fun bitmap(top: Float, height: Float) = Cue.Builder().setBitmap(Bitmap.createBitmap(4, 1, Bitmap.Config.ARGB_8888))
    .setPosition(0.3f).setLine(top, Cue.LINE_TYPE_FRACTION).setSize(0.4f).setBitmapHeight(height).build()

  private fun look(size: Float, margin: Float, override: Boolean) =
    SubtitleStyleApplier(CaptionStyle.parse(CaptionStyleSpec(size, "#FFFFFF", "#000000", "shadow", 0.75f, margin, override)))

  /**
   * Only the first test builds a host, so close does nothing after the others.
   */
  private var host: Host? = null

  @After
  fun close() {
    host?.call("LegatoExoPlayer", "close")
    host?.activity?.pause()?.stop()?.destroy()
  }

  @Test
  fun setSubtitleLookRestylesTheVideoViewAndLaysItsCuesOut() {
    val host = Host()
    this.host = host
    host.call("LegatoExoPlayer", "configure", mapOf<String, Any>())
    host.mount("LegatoExoPlayer")
    // The player's cues, as it hands them to its listeners.
    SurfaceSwitcher.attachListener.onCues(CueGroup(listOf(text(0.95f, Cue.ANCHOR_TYPE_END)), 0))
    host.call("LegatoExoPlayer", "setSubtitleLook", mapOf("size" to 1.5, "colour" to "#FFFF00", "bg" to "box", "opacity" to 0.5, "margin" to 0.1))
    shadowOf(Looper.getMainLooper()).idle()
    val shown = DisplayDevice.subtitles(host.activity.get()).single()
    // 1.5 × 0.0533 = 0.07995.
    assertEquals(0.07995f, shown["textSize"] as Float, 1e-6f)
    // An opacity of 0.5 becomes alpha 0x7F on the black box (0.5 × 255, rounded down), and the 0.1
    // margin becomes the bottom padding.
    assertEquals(listOf("#FFFFFF00", "#7F000000", 0.1f), listOf(shown["colour"], shown["box"], shown["bottomPadding"]))
    // The line stays above the margin.
    assertEquals(0.9f, ((shown["cues"] as List<*>).single() as Map<*, *>)["line"] as Float, 1e-6f)
  }

  @Test
  fun bitmapCuesScaleAboutTheirGroupsEdgeAndKeepAboveTheMargin() {
    // Two boxes low on the screen (the first one lowest, ending at 0.9) and one at the top.
    val cues = look(1.5f, 0.2f, false).adjustCues(listOf(bitmap(0.8f, 0.1f), bitmap(0.65f, 0.1f), bitmap(0.05f, 0.1f))) as List<Cue>
    // Scaled about the low group's bottom, then up by 0.1 to the 0.8 margin; the top one about its top.
    assertEquals(listOf(0.65f, 0.425f, 0.05f), cues.map { it.line }.map { Math.round(it * 1000) / 1000f })
    assertEquals(listOf(0.15f, 0.15f, 0.15f), cues.map { Math.round(it.bitmapHeight * 1000) / 1000f })
    // A width of 0.4 grows to 0.6 around the same centre, 0.5, so the left edge moves from 0.3 to
    // 0.2.
    assertEquals(listOf(0.2f, 0.2f, 0.2f), cues.map { Math.round(it.position * 1000) / 1000f })
    assertEquals(0.6f, cues[0].size, 1e-6f)
    // At size 1 and within the margin nothing moves.
    val same = listOf(bitmap(0.7f, 0.1f))
    // The cue ends at 0.7 + 0.1 = 0.8, inside the 0.9 limit, and a size of 1 scales nothing, so
    // the same list comes back.
    assertEquals(same, look(1f, 0.1f, false).adjustCues(same))
  }

  @Test
  fun textCuesLoseAForcedLineWhenTheLookOverridesAndElseStayAboveTheMargin() {
    val low = text(0.95f, Cue.ANCHOR_TYPE_END)
    // With override the line is cleared even though 0.95 was set; without it, 0.95 is pulled up to
    // the 0.9 limit.
    assertEquals(Cue.DIMEN_UNSET, (look(1f, 0.1f, true).adjustCues(listOf(low)).single() as Cue).line)
    assertEquals(0.9f, (look(1f, 0.1f, false).adjustCues(listOf(low)).single() as Cue).line)
    // A line that ends higher stays; embedded sizes scale with the look.
    val sized = text(0.8f, Cue.ANCHOR_TYPE_END).buildUpon().setTextSize(0.05f, Cue.TEXT_SIZE_TYPE_FRACTIONAL).build()
    val adjusted = look(1.2f, 0.1f, false).adjustCues(listOf(sized)).single() as Cue
    // 0.8 is above the 0.9 limit, so the line stays, and the embedded size becomes 0.05 × 1.2 =
    // 0.06.
    assertEquals(listOf(0.8f, 0.06f), listOf(adjusted.line, Math.round(adjusted.textSize * 1000) / 1000f))
  }
}
