/*
 * Each test configures the player, queues TS responses on the LiveRingHost server, opens a channel
 * and waits for the engine's events or for the live window. The window reports the ring's live
 * edge, lag and storage plan. back() reads the "back" offset from the playing item's URI, which is
 * how a position inside the ring is given to the player. The cases cover reconnects, seekLive,
 * setLiveBuffer and setLiveConnections taking effect on the next channel, the ring folder's free
 * space, and a server that sends HTML instead of a stream.
 */
package unnamed

import okhttp3.mockwebserver.MockResponse
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The live ring's jobs, called as JavaScript calls them, with a live TS server on 127.0.0.1. */
@RunWith(RobolectricTestRunner::class)
class LiveRingTest {
  private val live = LiveRingHost()
  private val host = live.host
  private val base = 900_000L

  @After
  fun stop() = live.stop()

  private fun engine() = LegatoEngineHolder.engine!!

  /**
   * Returns null when the URI has no back parameter, which is the case at the live edge.
   */
  private fun back() = engine().player.currentMediaItem!!.localConfiguration!!.uri.getQueryParameter("back")

  @Test
  fun openPlaysALiveChannelThroughTheRingAcrossCutConnections() {
    host.call("LegatoExoPlayer", "configure", mapOf<String, Any?>())
    // The server cuts the stream twice; each reconnect goes on where it stopped.
    live.serve(TsStream.frames(0, 20, base))
    live.serve(TsStream.frames(20, 40, base))
    live.serve(TsStream.frames(40, 60, base))
    live.open(1)
    live.await { it["type"] == "opened" }
    // The first cut is reported as reconnect attempt 1, with the detail "ended".
    assertEquals(mapOf("type" to "liveUpstream", "gen" to 1, "state" to "reconnecting", "attempt" to 1, "detail" to "ended"),
      live.await { it["type"] == "liveUpstream" })
    live.await { it["type"] == "liveUpstream" && it["state"] == "restored" }
    // The ring holds the third connection's last frame, and all 60 frames once each.
    live.window { it["liveSecs"] == (base + 59 * TsStream.FRAME) / 90000.0 }
    // Three requests for three queued streams: each cut is followed by one reconnect.
    assertEquals(3, live.server.requestCount)
    assertEquals((0 until 60).map { base + it * TsStream.FRAME }, TsStream.videoFrames(live.ring()).map { it.first })
  }

  @Test
  fun seekLiveMovesInTheRingAndBackToLive() {
    host.call("LegatoExoPlayer", "configure", mapOf<String, Any?>())
    live.serve(TsStream.frames(0, 100, base), 200_000)
    live.open(1)
    val edge = live.window { it["liveSecs"] == (base + 99 * TsStream.FRAME) / 90000.0 }["liveSecs"] as Double
    // 4.5 s back opens at the keyframe at or before it, 5 s back; the window reports the lag.
    live.drain()
    host.call("LegatoExoPlayer", "seekLive", edge - 4.5, false)
    // The back offset is formatted with three decimals.
    assertEquals("4.500", back())
    assertEquals(4.5, live.window()["behindSecs"])
    // Older than the ring: left alone, or played from the ring's oldest keyframe.
    val seq = engine().liveUriSeq
    host.call("LegatoExoPlayer", "seekLive", edge - 60, false)
    // An unchanged liveUriSeq shows that no new item was set for a target older than the ring
    // while the flag is false.
    assertEquals(seq, engine().liveUriSeq)
    host.call("LegatoExoPlayer", "seekLive", edge - 60, true)
    // With the flag true, the ring's oldest keyframe is used, 9.9 s back.
    assertEquals("9.900", back())
    // Live again: no back.
    host.call("LegatoExoPlayer", "seekLive", edge + 100, false)
    // A target past the edge returns to live.
    assertEquals(null, back())
  }

  @Test
  fun setLiveBufferPlansTheNextChannelsRing() {
    host.call("LegatoExoPlayer", "configure", mapOf<String, Any?>())
    host.call("LegatoExoPlayer", "setLiveBuffer", mapOf("profile" to "low", "rewind" to "off"))
    live.serve(TsStream.frames(0, 20, base))
    live.open(1)
    val low = live.window()
    // The low profile with rewind off plans 4 MiB of memory (4 shl 20), no disk and no disk
    // writes.
    assertEquals(listOf(4L shl 20, 0L, "never"), listOf(low["memoryBytes"], low["diskBytes"], low["diskWrite"]))
    host.call("LegatoExoPlayer", "setLiveBuffer", mapOf("profile" to "high", "rewind" to "always", "capMb" to 10.0))
    live.serve(TsStream.frames(0, 20, base))
    live.open(2, "/other.ts")
    val high = live.window { it["gen"] == 2 }
    // The high profile plans 64 MiB of memory, and a capMb of 10 becomes 10,000,000 disk bytes,
    // counted in decimal megabytes.
    assertEquals(listOf(64L shl 20, 10_000_000L, "always"), listOf(high["memoryBytes"], high["diskBytes"], high["diskWrite"]))
  }

  @Test
  fun setLiveConnectionsSetsTheNextChannelsUpstreams() {
    host.call("LegatoExoPlayer", "configure", mapOf<String, Any?>())
    host.call("LegatoExoPlayer", "setLiveConnections", 3)
    live.serve(TsStream.frames(0, 20, base))
    live.open(1)
    // Two connections given up may stay open beside the live one.
    assertEquals(2, (engine().recorder.state.primary as StreamConfig).maxLive)
    host.call("LegatoExoPlayer", "setLiveConnections", 1)
    live.serve(TsStream.frames(0, 20, base))
    live.open(2, "/other.ts")
    val policy = engine().recorder.state.primary as StreamConfig
    assertEquals(0, policy.maxLive)
    // With a single connection no spare stays open, and the not-a-stream backoff waits 1, 2 and
    // then 4 s.
    assertEquals(listOf(1000L, 2000L, 4000L), policy.notStreamBackoff.delays)
  }

  @Test
  fun liveRingFreeBytesIsTheRingFoldersFreeSpace() {
    assertEquals(0L, host.call("LegatoExoPlayer", "liveRingFreeBytes"))
    host.call("LegatoExoPlayer", "configure", mapOf<String, Any?>())
    val free = host.call("LegatoExoPlayer", "liveRingFreeBytes") as Long
    assertTrue(free > 0L)
    // Matches the cache folder's usable space within 64 MiB, which allows for writes between the
    // two reads.
    assertEquals(host.app.cacheDir.usableSpace.toDouble(), free.toDouble(), 64.0 * (1 shl 20))
  }

  @Test
  fun aServerThatSendsNoStreamFailsAsNotAStream() {
    host.call("LegatoExoPlayer", "configure", mapOf<String, Any?>())
    host.call("LegatoExoPlayer", "setLiveConnections", 1)
    // A shorter initial timeout keeps the failure within the test's waits.
    engine().recorder.policy.initialTimeout = 2500L
    // Four queued HTML bodies, none of which contains a transport stream.
    repeat(4) { live.server.enqueue(MockResponse().setBody("<html>not a stream</html>\n".repeat(50))) }
    live.open(1)
    val reconnect = live.await { it["type"] == "liveUpstream" }
    assertEquals(listOf("reconnecting", "not a stream"), listOf(reconnect["state"], reconnect["detail"]))
    val failed = live.await { it["type"] == "liveUpstream" && it["state"] == "failed" }
    assertTrue(failed["detail"].toString(), (failed["detail"] as String).startsWith("not a stream: nothing for "))
    // The failed upstream ends in an engine error event.
    assertNotNull(live.await { it["type"] == "error" })
  }
}
