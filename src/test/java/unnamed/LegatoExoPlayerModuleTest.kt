/*
 * Drives the LegatoExoPlayer module end to end against a MockWebServer that serves test media from
 * the /media resources, with a fake video device installed before the host is built. Calls go
 * through host.call, and the engine's replies arrive as "onEngineEvent" events that event()
 * gathers and consumes in order. The tests cover the configure-first rule, HLS and TS playback
 * into a mounted view, audio track selection, the limits on pause, seek, rate and resume
 * threshold, error and reopen on a 404, the duration of a chunked catch-up window, and the app's
 * visibility events.
 */
package unnamed

import expo.modules.kotlin.exception.CodedException
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.legato.app.Host
import tv.legato.app.VideoDevice

@RunWith(RobolectricTestRunner::class)
class LegatoExoPlayerModuleTest {
  private val server = MockWebServer().apply {
    dispatcher = object : Dispatcher() {
      // The test media, whole (range requests too); chunked, with no length, under /chunked/.
      override fun dispatch(request: RecordedRequest): MockResponse {
        // Only the last path segment picks the resource file, so /chunked/channel.ts serves the
        // same bytes as /channel.ts.
        val path = request.path!!
        val bytes = javaClass.getResourceAsStream("/media/" + path.substringAfterLast('/'))?.readBytes()
          ?: return MockResponse().setResponseCode(404)
        val response = MockResponse()
        // A chunked body, sent in 4096-byte chunks, carries no Content-Length, which is what the
        // catch-up window test relies on.
        return if (path.startsWith("/chunked/")) response.setChunkedBody(Buffer().write(bytes), 4096) else response.setBody(Buffer().write(bytes))
      }
    }
    start()
  }
  private val host = run {
    // Installed before Host() is created, so the host starts with the fake video device in place.
    VideoDevice.install()
    Host()
  }
  private val events = mutableListOf<Map<*, *>>()

  @After
  fun stop() {
    // The engine is the process's: each test releases its own.
    LegatoEngineHolder.release()
    server.shutdown()
  }

  private fun url(path: String) = server.url(path).toString()

  private fun call(function: String, vararg args: Any?) = host.call("LegatoExoPlayer", function, *args)

  private fun open(path: String, generation: Int, vararg options: Pair<String, Any?>) =
    call("open", mapOf("url" to url(path), "format" to if (path.endsWith(".m3u8")) "hls" else "ts", "generation" to generation) + options)

  /** Waits for the next engine event of [type] that [where] accepts. */
  private fun event(type: String, where: (Map<*, *>) -> Boolean = { true }): Map<*, *> {
    val end = System.currentTimeMillis() + 15_000
    while (true) {
      // Moves new engine events into the pending list and ignores events from other modules.
      host.takeEvents().filter { it.first == "LegatoExoPlayer.onEngineEvent" }.forEach { events += it.second as Map<*, *> }
      events.firstOrNull { it["type"] == type && where(it) }?.let {
        // Drops the matched event and everything before it, so a later call waits for a newer
        // event of the same type.
        events.subList(0, events.indexOf(it) + 1).clear()
        return it
      }
      // Gives up after 15 s of wall-clock time and names the events that did arrive.
      check(System.currentTimeMillis() < end) { "no $type event in $events" }
      // Advances the host by 50 ms between polls so the player can run.
      host.pass(50)
    }
  }

  private val engine get() = LegatoEngineHolder.engine!!

  @Test
  fun callsBeforeConfigureRejectAndConfigureCreatesTheEngine() {
    // An open before configure is refused with a coded exception and creates no engine.
    val refused = assertThrows(CodedException::class.java) { open("index.m3u8", 1) }
    assertEquals("legato-exoplayer: configure() first", refused.message)
    assertEquals("legato-exoplayer r3", call("info"))
    assertEquals(mapOf("running" to true, "configured" to false), call("lifecycleInfo"))
    call("configure", mapOf("bufferForPlaybackMs" to 700))
    assertEquals(mapOf("running" to true, "configured" to true), call("lifecycleInfo"))
    // A bufferForPlaybackMs of 700 becomes a resume threshold of 700,000 µs.
    assertEquals(700_000L, engine.threshold.thresholdUs)
  }

  @Test
  fun anHlsStreamPlaysInTheMountedView() {
    call("configure", emptyMap<String, Any?>())
    val view = host.mount("LegatoExoPlayer")
    assertEquals(listOf("LegatoVideoView.onShown"), host.takeEvents().map { it.first }.filter { it.startsWith("LegatoVideoView") })
    open("index.m3u8", 7)
    // The opened event carries the generation passed to open as "gen".
    assertEquals(7, event("opened")["gen"])
    event("firstFrame")
    event("playing")
    assertEquals(1.0, (event("stats")["stats"] as Map<*, *>)["segmentSecs"])
    // The one shared surface sits over the view.
    assertSame(view, SurfaceSwitcher.currentView)
    assertEquals(view.width, SurfaceSwitcher.overlay.bounds!!.width)
  }

  @Test
  fun aDirectTsStreamListsItsAudioTracksAndOneIsSelected() {
    call("configure", emptyMap<String, Any?>())
    open("channel.ts", 1)
    val tracks = event("tracks")["tracks"] as List<Map<*, *>>
    // The stream has two audio tracks, and the first is selected on open.
    assertEquals(listOf(1000 to true, 2000 to false), tracks.map { it["id"] to it["selected"] })
    assertEquals(listOf("en", "fr"), tracks.map { it["language"] })
    call("selectTrack", "audio", 2000)
    // Waits for a tracks event that shows 2000 selected, since earlier events may still show the
    // old choice.
    val selected = event("tracks") { (it["tracks"] as List<Map<*, *>>).any { track -> track["id"] == 2000 && track["selected"] == true } }
    assertFalse((selected["tracks"] as List<Map<*, *>>).first()["selected"] as Boolean)
  }

  @Test
  fun pauseSeekRateAndResumeThresholdReachThePlayer() {
    call("configure", emptyMap<String, Any?>())
    open("channel.ts", 1)
    event("playing")
    call("setPaused", true)
    assertFalse(engine.player.playWhenReady)
    call("seek", 2.0)
    // The reported position reaches at least the 2 s seek target.
    assertTrue((event("position")["secs"] as Double) >= 2.0)
    call("setPaused", false)
    assertTrue(engine.player.playWhenReady)
    // The rate stays within 0.9 to 1.0; a rate that isn't positive is refused.
    call("setPlaybackRate", 0.95)
    assertEquals(0.95f, engine.player.playbackParameters.speed)
    call("setPlaybackRate", 1.5)
    // 1.5 is clamped to the 1.0 ceiling.
    assertEquals(1.0f, engine.player.playbackParameters.speed)
    assertThrows(CodedException::class.java) { call("setPlaybackRate", -1.0) }
    call("setResumeThreshold", 2.5)
    assertEquals(2_500_000L, engine.threshold.thresholdUs)
    call("setResumeThreshold", Double.NaN)
    // A NaN threshold is stored as zero.
    assertEquals(0L, engine.threshold.thresholdUs)
  }

  @Test
  fun aMissingStreamEndsInAnErrorThatReopenTriesAgainAndCloseReleases() {
    call("configure", emptyMap<String, Any?>())
    // maxRetries 0 lets the 404 surface as an error on the first failure.
    open("missing.ts", 3, "maxRetries" to 0)
    val error = event("error")
    assertEquals(mapOf("gen" to 3, "code" to "ERROR_CODE_IO_BAD_HTTP_STATUS", "httpStatus" to 404), error.filterKeys { it in setOf("gen", "code", "httpStatus") })
    val requests = server.requestCount
    call("reopen")
    event("error")
    // reopen sends new requests for the same stream, so the server's count grows.
    assertTrue(server.requestCount > requests)
    call("close")
    assertEquals(mapOf("running" to true, "configured" to false), call("lifecycleInfo"))
    // close also clears the shared surface session.
    assertEquals(null, SurfaceSwitcher.session)
  }

  @Test
  fun aCatchUpWindowWithNoLengthTakesTheWindowAsItsDuration() {
    call("configure", emptyMap<String, Any?>())
    open("chunked/channel.ts", 1, "windowSeconds" to 30)
    // The chunked body gives no length, so the 30 s window is reported as the duration.
    assertEquals(30.0, event("position")["durationSecs"])
    // Any other stream's duration is its own, once it is known.
    open("chunked/channel.ts", 2)
    // Waits for the first position of generation 2 that has a duration; it is about 3 s, within
    // 0.1.
    assertEquals(3.0, event("position") { it["gen"] == 2 && it["durationSecs"] != null }["durationSecs"] as Double, 0.1)
  }

  @Test
  fun appVisibilityFollowsTheActivity() {
    assertEquals(true, call("appVisible"))
    // Pausing and stopping the activity hides the app; the 100 ms lets the visibility event be
    // emitted.
    host.activity.pause().stop()
    host.pass(100)
    assertEquals("LegatoExoPlayer.onAppVisibility" to mapOf("visible" to false), host.takeEvents().last())
    assertEquals(false, call("appVisible"))
  }
}
