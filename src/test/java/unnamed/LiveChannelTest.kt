/*
 * Uses LiveRingHost to queue two responses for one channel, the second served after the first
 * ends. Each case waits for the upstream to report "restored" and for the window's live edge to
 * reach the expected last frame, then reads the ring. The cases cover a reconnect that replays
 * frames the ring already has, a new encoder clock, and a 33-bit timestamp wrap. The channel's
 * packet state shows what was skipped or dropped.
 */
package unnamed

import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The stitching rules of a channel's stream across a reconnect, seen in what the ring holds: the
 * player's timeline goes on one frame after the last frame before the cut, whatever the new
 * connection's timestamps are.
 */
@RunWith(RobolectricTestRunner::class)
class LiveChannelTest {
  private val live = LiveRingHost()
  /**
   * One frame's length, in the same 90 kHz ticks as the frame timestamps.
   */
  private val frame = TsStream.FRAME

  @After
  fun stop() = live.stop()

  /** Serves [first], cuts, serves [second], and returns the ring's video frames once both are in. */
  private fun reconnect(first: ByteArray, second: ByteArray, last: Long): List<Pair<Long, Boolean>> {
    live.host.call("LegatoExoPlayer", "configure", mapOf<String, Any?>())
    live.serve(first)
    live.serve(second)
    live.open(1)
    live.await { it["type"] == "liveUpstream" && it["state"] == "restored" }
    // The edge is in seconds: the last frame's timestamp divided by the 90 kHz clock.
    live.window { it["liveSecs"] == last / 90000.0 }
    return TsStream.videoFrames(live.ring())
  }

  private fun channel() = LegatoEngineHolder.engine!!.recorder.channel!!

  @Test
  fun aReconnectThatReplaysIsSkippedUntilItCatchesUp() {
    val base = 900_000L
    // The second connection starts 5 s back, at a keyframe the ring already has.
    val frames = reconnect(TsStream.frames(0, 60, base), TsStream.frames(10, 80, base), base + 79 * frame)
    // Frames 10 to 59 from the second connection are not stored twice, so the ring holds frames 0
    // to 79 once each.
    assertEquals((0 until 80).map { base + it * frame }, frames.map { it.first })
    assertTrue(channel().packetState.replayFlag)
    // Frames 10 to 59, 50 of them, were replayed, and the count is two for each.
    assertEquals(50 * 2, channel().packetState.counter.skipped)
  }

  @Test
  fun aNewTimelineJoinsOnAKeyframeOneFrameOn() {
    val base = 900_000L
    // Another encoder: its clock is 1000 s on, and it starts 3 frames before a keyframe.
    val frames = reconnect(TsStream.frames(0, 30, base), TsStream.frames(7, 40, base + 90_000_000L), base + 59 * frame)
    // Of the second connection's 33 frames (7 to 39), 3 are dropped, so 30 + 30 = 60 frames run on
    // without a gap.
    assertEquals((0 until 60).map { base + it * frame }, frames.map { it.first })
    // The first frame after the cut is the keyframe; the three before it were dropped.
    assertEquals(true, frames[30].second)
    assertEquals(3 * 2, channel().packetState.counter.droppedHistory.last())
  }

  @Test
  fun aTimestampWrapInTheNewConnectionKeepsTheTimeline() {
    val base = 900_000L
    // The new connection's clock wraps past 2^33 two seconds in.
    val wrapped = (1L shl 33) - 20 * frame
    val frames = reconnect(TsStream.frames(0, 30, base), TsStream.frames(0, 40, wrapped), base + 69 * frame)
    // All 40 frames of the new connection are kept: 30 + 40 = 70 continuous frames.
    assertEquals((0 until 70).map { base + it * frame }, frames.map { it.first })
  }
}
