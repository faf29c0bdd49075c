/*
 * Tests frame-rate matching end to end, and FrameRateState's choice of mode on its own. The first
 * test plays a 25 fps transport stream from a local HTTP server on the fake display and waits for
 * display events with the expected refresh rate. The second drives FrameRateState with a fixed
 * list of modes and a current mode read through a lambda.
 */
package unnamed

import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.legato.app.DisplayDevice
import tv.legato.app.Host
import tv.legato.app.VideoDevice
import java.net.InetSocketAddress

@RunWith(RobolectricTestRunner::class)
class FrameRateMatcherTest {
  private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
    createContext("/") { exchange ->
      val body = FrameRateMatcherTest::class.java.getResourceAsStream("/media" + exchange.requestURI.path)!!.readBytes()
      exchange.sendResponseHeaders(200, body.size.toLong())
      exchange.responseBody.use { it.write(body) }
    }
    start()
  }

  private var host: Host? = null

  @After
  fun stop() {
    host?.call("LegatoExoPlayer", "close")
    host?.activity?.pause()?.stop()?.destroy()
    server.stop(0)
  }

  /**
   * Polls up to 30 times with pass(100) in between. It returns only when the newest display event
   * of a poll carries exactly the wanted rate as a Double; otherwise it returns null.
   */
  private fun Host.displayHz(wanted: Double): Any? {
    repeat(30) {
      val display = takeEvents().map { it.second as Map<*, *> }.lastOrNull { it["type"] == "display" }
      if (display != null && display["hz"] == wanted) return display["hz"]
      pass(100)
    }
    return null
  }

  @Test
  fun matchingSwitchesTheDisplayToTheStreamsRateAndBack() {
    VideoDevice.install()
    val host = Host()
    this.host = host
    DisplayDevice.install(host.activity.get())
    // The process-wide surface state that earlier tests' activities left goes; this one's comes
    // with its view.
    SurfaceSwitcher.overlay = null
    SurfaceSwitcher.currentView = null
    SurfaceSwitcher.pendingSwitch = null
    host.call("LegatoExoPlayer", "configure", mapOf("bufferForPlaybackMs" to 500))
    host.mount("LegatoExoPlayer")
    host.call("LegatoExoPlayer", "setFrameRateMatching", true)
    // 25 fps measured from the frames: the display's 25 Hz mode, not its 50 Hz one. Frames that a
    // busy machine drops leave a stream unmeasured, so each open (a new generation) measures again.
    var hz: Any? = null
    for (generation in 1..3) {
      host.call("LegatoExoPlayer", "open", mapOf("url" to "http://127.0.0.1:${server.address.port}/fps25.ts", "format" to "ts", "generation" to generation))
      // With no 25 Hz event within the polls, continue opens the next generation. After the third,
      // hz stays null and the assert fails.
      hz = host.displayHz(25.0) ?: continue
      break
    }
    assertEquals(25.0, hz)
    host.call("LegatoExoPlayer", "setFrameRateMatching", false)
    assertEquals(60.0, host.displayHz(60.0))
  }

  private fun mode(id: Int, hz: Float, width: Int = 1920) = DisplayModeInfo(hz, id, width, 1080)

  @Test
  fun aModeFitsAtTheSameSizeOnlyWhileTheVideoFillsTheScreen() {
    val modes = listOf(mode(1, 60f), mode(2, 59.94006f), mode(3, 50f), mode(4, 24f, 3840), mode(5, 48f))
    var current = modes[0]
    // The lambda reads current each time, so reassigning current below changes the mode the state
    // sees.
    val state = FrameRateState { DisplayModeSet(modes, current) }
    state.matching = true
    state.targetFps = 24f
    assertNull(state.nextSwitch())
    state.paused = true
    // The lowest multiple at the current size: 48 Hz (24 Hz is 4K).
    assertEquals(5, state.nextSwitch()!!.target.modeId)
    assertEquals(5, state.appliedModeId)
    state.targetFps = 29.97003f
    // 59.94006 Hz is twice 29.97003, the nearest multiple at 1920×1080.
    assertEquals(2, state.nextSwitch()!!.target.modeId)
    // A mode that fits already stays; no mode fits 23.976.
    current = modes[1]
    assertNull(state.nextSwitch())
    state.targetFps = 23.976025f
    assertNull(state.nextSwitch())
  }
}
