/*
 * Plays a 30-second stereo 1 kHz WAV from a local server through the player's audio sink, with
 * ShadowSoundOutput able to make the output stop taking sound. Bytes written to any AudioTrack are
 * counted in heard, which shows whether real sound is flowing. The tests walk the sink through its
 * modes. A stuck output makes the status poll switch to the silent clock, and probeAudio then
 * tries the real output and either returns to it or falls back to silent; each step is reported as
 * one "audioOutput" event. The sound-sync offset is checked for its clamp.
 */
package unnamed

import android.media.AudioTrack
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioTrack
import tv.legato.app.Host
import tv.legato.app.ShadowSoundOutput
import tv.legato.app.SoundDevice
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowSoundOutput::class])
class LegatoAudioSinkTest {
  /**
   * Each sample is 0.3 times a 1 kHz sine at 48 kHz; the channel argument is ignored, so both
   * channels carry the same signal.
   */
  private val server = SoundDevice.serve(SoundDevice.wav(30.0, 48000, 2) { i, _ -> 0.3 * sin(2 * Math.PI * 1000 * i / 48000) })
  private val host = Host()
  private var heard = 0L

  init {
    // Counts the bytes of every write to any AudioTrack; heard only grows, so tests compare it
    // before and after a step.
    ShadowAudioTrack.addAudioDataListener { _: AudioTrack, bytes: ByteArray, _ -> heard += bytes.size }
    host.call("LegatoExoPlayer", "configure", mapOf<String, Any?>())
    host.call("LegatoExoPlayer", "open", mapOf("url" to server.url("/sound.wav").toString(), "format" to "wav", "generation" to 1))
    // Lets 1.5 s pass so playback is running through the real output before any test starts.
    host.pass(1500)
  }

  /**
   * Both getters throw if the engine or its sink has not been created yet.
   */
  private val engine get() = LegatoEngineHolder.engine!!
  private val sink get() = engine.audioSink!!

  private fun audioOutputEvents() = host.takeEvents().map { it.second as Map<*, *> }.filter { it["type"] == "audioOutput" }

  @After
  fun stop() {
    // Resets the shadow's shared flag so a stuck output does not carry into the next test.
    ShadowSoundOutput.stuck = false
    host.call("LegatoExoPlayer", "close")
    server.shutdown()
  }

  /** The output stops taking sound; the status poll finds it stuck and switches to the silent clock. */
  private fun stuck(): Map<*, *> {
    ShadowSoundOutput.stuck = true
    host.takeEvents()
    var waited = 0
    // Polls in 250 ms steps for up to 10 s of host time until the sink reports SILENT.
    while (sink.mode != PlaybackType.SILENT && waited < 10_000) {
      host.pass(250)
      waited += 250
    }
    return audioOutputEvents().single()
  }

  @Test
  fun silentClockWhileTheOutputIsStuckThenRealAfterAProbe() {
    val stuck = stuck()
    assertEquals(listOf("stuck", true), listOf(stuck["state"], stuck["guarded"]))
    // The event reports how long the output was frozen, which must be at least 4000 ms.
    assertTrue(stuck["frozenMs"] as Long >= 4000)
    assertEquals(PlaybackType.SILENT, sink.mode)
    // The silent clock starts from the sink's last position, which may stand behind the player's.
    host.pass(1500)
    val heardBefore = heard
    val position = engine.player.currentPosition
    host.pass(2000)
    // The silent clock plays on, and nothing reaches the output.
    assertTrue(engine.player.currentPosition - position in 1500..2500)
    assertEquals(heardBefore, heard)

    ShadowSoundOutput.stuck = false
    assertEquals(null, host.call("LegatoExoPlayer", "probeAudio"))
    host.pass(300)
    assertEquals(PlaybackType.PROBE, sink.mode)
    host.pass(2000)
    val probe = audioOutputEvents().single()
    assertEquals(listOf("probe", true), listOf(probe["state"], probe["ok"]))
    assertEquals(PlaybackType.REAL, sink.mode)
    // After this single probe cycle, writeCount and probeCount are each expected to be 1.
    assertEquals(1, sink.writeCount)
    assertEquals(1, sink.probeCount)
    assertTrue(heard > heardBefore)
  }

  @Test
  fun aProbeOfAnOutputStillStuckGoesBackToTheSilentClock() {
    stuck()
    host.call("LegatoExoPlayer", "probeAudio")
    host.pass(3200)
    val probe = audioOutputEvents().single()
    assertEquals(listOf("probe", false), listOf(probe["state"], probe["ok"]))
    assertEquals(PlaybackType.SILENT, sink.mode)
  }

  @Test
  fun theSyncOffsetStopsAtHalfASecond() {
    host.call("LegatoExoPlayer", "setSoundSync", -900.0)
    // -900 ms is clamped to -500 ms and stored in microseconds.
    assertEquals(-500_000L, sink.timeOffsetUs)
    host.call("LegatoExoPlayer", "setSoundSync", 120.0)
    // A value inside the range passes through: 120 ms becomes 120,000 µs.
    assertEquals(120_000L, sink.timeOffsetUs)
  }
}
