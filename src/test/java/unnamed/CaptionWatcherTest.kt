/*
 * Checks that LegatoExoPlayer reports the system caption settings both when asked and as an
 * onSystemCaptions event when they change, driven through Robolectric's CaptioningManager shadow
 * and secure settings.
 */
package unnamed

import android.os.Looper
import android.provider.Settings
import android.view.accessibility.CaptioningManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import tv.legato.app.Host

@RunWith(RobolectricTestRunner::class)
class CaptionWatcherTest {
  @Test
  fun systemCaptionsAndTheirChangesReachJavaScript() {
    val host = Host()
    assertEquals(mapOf("enabled" to false, "fontScale" to 1.0, "style" to null), host.call("LegatoExoPlayer", "systemCaptions"))
    // Drops the setup events, so the last() below sees only what the caption changes produce.
    host.takeEvents()
    val captioning = shadowOf(host.app.getSystemService(CaptioningManager::class.java))
    // A custom style: yellow text, an outline in red, a transparent box.
    Settings.Secure.putInt(host.app.contentResolver, "accessibility_captioning_preset", -1)
    // Edge type 1 is the outline type, which the expected "edge" to "outline" reflects.
    captioning.setUserStyle(0xFFFFFF00.toInt(), 0x00000000, 1, 0xFFFF0000.toInt(), 0, null)
    captioning.setFontScale(1.5f)
    captioning.setEnabled(true)
    // Change callbacks run on the main looper, so idling it delivers them before the events are
    // read.
    shadowOf(Looper.getMainLooper()).idle()
    val style = mapOf("textScale" to 1.5, "textColour" to "#FFFFFF00", "edge" to "outline", "edgeColour" to "#FFFF0000")
    val captions = mapOf("enabled" to true, "fontScale" to 1.5, "style" to style)
    assertEquals("LegatoExoPlayer.onSystemCaptions" to captions, host.takeEvents().last())
    assertEquals(captions, host.call("LegatoExoPlayer", "systemCaptions"))
  }
}
