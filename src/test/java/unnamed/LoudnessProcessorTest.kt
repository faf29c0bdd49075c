/*
 * Checks LoudnessProcessor, the audio stage that downmixes surround to stereo, applies gain with
 * soft clipping, night compression and a dialogue lift, and meters loudness. feed() configures the
 * processor for 48 kHz 16-bit PCM, flushes it and pushes one buffer. It then splits the output
 * into frames of the processor's output channel count. One case runs the processor inside the
 * player and listens to what reaches AudioTrack; the others drive it directly and compare sample
 * levels with the expected gains.
 */
package unnamed

import android.media.AudioTrack
import androidx.media3.common.C
import androidx.media3.common.audio.AudioProcessor.AudioFormat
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
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.abs
import kotlin.math.sin

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowSoundOutput::class])
class LoudnessProcessorTest {
  /**
   * A unit sine of frequency hz at sample index i.
   */
  private fun sine(hz: Double, i: Int, rate: Int = 48000) = sin(2 * Math.PI * hz * i / rate)

  /** Configures [processor] as the sink does and feeds it [seconds] of 16-bit PCM. */
  private fun feed(processor: LoudnessProcessor, channels: Int, seconds: Double, sample: (Int, Int) -> Double): List<ShortArray> {
    processor.configure(AudioFormat(48000, channels, C.ENCODING_PCM_16BIT))
    // In Media3 a configured format becomes active on flush, so the flush must come before input
    // is queued.
    processor.flush()
    val frames = (seconds * 48000).toInt()
    val input = ByteBuffer.allocateDirect(frames * channels * 2).order(ByteOrder.nativeOrder())
    // Samples are scaled by 32767 and rounded, with the channels interleaved within each frame.
    for (i in 0 until frames) for (ch in 0 until channels) input.putShort(Math.round(sample(i, ch) * 32767).toShort())
    input.flip()
    processor.queueInput(input)
    val output = processor.output.order(ByteOrder.nativeOrder())
    val outChannels = processor.outChannels
    // Two bytes per sample; each ShortArray is one output frame.
    return List(output.remaining() / 2 / outChannels) { ShortArray(outChannels) { output.getShort() } }
  }

  /**
   * Maps a 16-bit sample back to the -1 to 1 range used by the inputs.
   */
  private fun level(value: Short) = value / 32767.0

  @Test
  fun setSoundDownmixesAndSetSoundGainRaisesTheOutput() {
    // 5.1 with only the front pair sounding: 0.1 at 1 kHz.
    val server = SoundDevice.serve(SoundDevice.wav(30.0, 48000, 6) { i, ch -> if (ch < 2) 0.1 * sine(1000.0, i) else 0.0 })
    val heard = mutableListOf<Pair<Int, Double>>()
    ShadowAudioTrack.addAudioDataListener { track: AudioTrack, bytes: ByteArray, _ ->
      val samples = ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder()).asShortBuffer()
      // The peak absolute sample of each write, or 0 for an empty one.
      val peak = (0 until samples.remaining()).maxOfOrNull { abs(samples.get(it).toInt()) } ?: 0
      synchronized(heard) { heard += track.channelCount to peak / 32767.0 }
    }
    // Keeps only the last three writes, so writes from before a settings change are ignored, then
    // clears the list.
    fun lastHeard() = synchronized(heard) { heard.takeLast(3).also { heard.clear() } }.also { assertTrue("nothing was heard", it.isNotEmpty()) }
    val host = Host()
    host.call("LegatoExoPlayer", "configure", mapOf<String, Any?>())
    host.call("LegatoExoPlayer", "open", mapOf("url" to server.url("/sound.wav").toString(), "format" to "wav", "generation" to 1))
    // After 1.5 s the output carries the downmixed front pair: 0.1 / 2.4142 ≈ 0.0414, with each
    // write on 2 channels.
    host.pass(1500)
    // The processor starts with its downmix on: (0.1 + 0) / (1 + 0.7071 + 0.7071).
    lastHeard().forEach { (channels, peak) -> assertEquals(2, channels); assertEquals(0.0414, peak, 0.001) }

    host.call("LegatoExoPlayer", "setSound", mapOf("level" to true))
    host.call("LegatoExoPlayer", "setSoundGain", 6.0)
    host.pass(4500)
    // 6 dB of gain is a factor of 10^(6/20) ≈ 1.995.
    lastHeard().forEach { (_, peak) -> assertEquals(0.0414 * 1.995, peak, 0.002) }
    // The meter reads the signal before the gain: a stereo sine of 0.0414 is about -27.7 LUFS.
    val sound = host.takeEvents().map { it.second as Map<*, *> }.last { it["type"] == "sound" }
    // 0.0414 is 7.7 dB below 0.1, and 0.1 gives -20 LUFS, so the meter reads about -27.7.
    assertEquals(-27.7, sound["momentary"] as Double, 0.3)
    assertEquals(-27.7, sound["shortTerm"] as Double, 0.3)

    // Turning the downmix off reconfigures the sink: all six channels reach the output.
    host.call("LegatoExoPlayer", "setSound", mapOf("level" to true, "downmix" to false))
    host.pass(2500)
    // Without the downmix the front channels keep their 0.1, raised by the same 1.995.
    lastHeard().forEach { (channels, peak) -> assertEquals(6, channels); assertEquals(0.1 * 1.995, peak, 0.004) }
    host.call("LegatoExoPlayer", "close")
    server.shutdown()
  }

  @Test
  fun gainIsSmoothedOnlyAcrossChangesAndSoftClippedAbove089() {
    val processor = LoudnessProcessor()
    processor.settings = SoundSettings(true, false, false, 6.0, true)
    // A new format starts at the target gain.
    assertEquals(0.1995, level(feed(processor, 2, 0.1) { _, _ -> 0.1 }.first()[0]), 0.0005)
    processor.settings = SoundSettings(true, false, false, 0.0, true)
    val frames = feed(processor, 2, 1.0) { _, ch -> if (ch == 0) 0.95 else -1.0 }
    // 0.89 + 0.11 tanh((x - 0.89) / 0.11), keeping the sign.
    assertEquals(0.9447, level(frames.last()[0]), 0.0005)
    // For -1.0: tanh(1) ≈ 0.7616, giving 0.89 + 0.0838 ≈ 0.974 with the sign kept.
    assertEquals(-0.9742, level(frames.last()[1]), 0.0005)
    // Without the level stage nothing is touched.
    processor.settings = SoundSettings(false, false, false, 6.0, false)
    // With the level stage off, 0.95 passes through despite the 6 dB gain setting.
    assertEquals(0.95, level(feed(processor, 2, 0.1) { _, _ -> 0.95 }.last()[0]), 0.0005)
  }

  @Test
  fun downmixWeighsTheCentreAndSurroundsAndDropsTheLfe() {
    val processor = LoudnessProcessor()
    // The six values are L, R, centre, LFE, left surround and right surround; the loud 0.9 sits in
    // the LFE.
    val frame = doubleArrayOf(0.2, 0.0, 0.3, 0.9, 0.1, 0.0)
    val plain = feed(processor, 6, 0.01) { _, ch -> frame[ch] }.last()
    assertEquals(2, plain.size)
    // Left is L plus 0.7071 of the centre and of the left surround, over 2.4142 (1 + 2 × 0.7071);
    // the LFE adds nothing.
    assertEquals((0.2 + 0.3 * 0.7071 + 0.1 * 0.7071) / 2.4142, level(plain[0]), 0.0005)
    assertEquals(0.3 * 0.7071 / 2.4142, level(plain[1]), 0.0005)
    // The dialogue stage weighs the centre at 1.122 (its 2 kHz lift needs stereo, and gets it).
    processor.settings = SoundSettings(false, false, true, 0.0, true)
    val speech = feed(processor, 6, 0.01) { _, ch -> if (ch == 2) 0.3 else 0.0 }.last()
    // With the centre at 1.122 the divisor becomes 1 + 1.122 + 0.7071 = 2.8291; the same 0.8414
    // factor applies to the 100 Hz tone below.
    assertEquals(0.3 * 1.122 / 2.8291 * 0.8414, level(speech[0]), 0.002)
    // Stereo stays stereo.
    assertEquals(2, feed(processor, 2, 0.01) { _, _ -> 0.0 }.last().size)
  }

  @Test
  fun nightCompressesLoudSoundAndDialogueLiftsTwoKilohertz() {
    val processor = LoudnessProcessor()
    processor.settings = SoundSettings(false, true, false, 0.0, true)
    // -6 dBFS is 20 dB over the knee: 13.3 dB less, 4 dB made up.
    assertEquals(0.5 * Math.pow(10.0, (4 - 20.0 * 2 / 3) / 20), level(feed(processor, 2, 1.0) { _, _ -> 0.5 }.last()[0]), 0.002)
    // Quiet sound only gets the make-up gain.
    assertEquals(0.01 * Math.pow(10.0, 0.2), level(feed(processor, 2, 1.0) { _, _ -> 0.01 }.last()[0]), 0.0005)

    processor.settings = SoundSettings(false, false, true, 0.0, true)
    // The peak of the last 4800 frames (0.1 s), taken after the filter has settled.
    fun peak(hz: Double) = feed(processor, 2, 0.5) { i, _ -> 0.1 * sine(hz, i) }.takeLast(4800).maxOf { abs(level(it[0])) }
    // At 2 kHz the lift adds 4 dB, a factor of 10^0.2 ≈ 1.585.
    assertEquals(0.1 * 0.8414 * Math.pow(10.0, 0.2), peak(2000.0), 0.002)
    // At 100 Hz the lift adds nothing beyond the 0.8414 factor.
    assertEquals(0.1 * 0.8414, peak(100.0), 0.003)
  }

  @Test
  fun meterReadsMomentaryAndShortTermLoudness() {
    val processor = LoudnessProcessor()
    processor.settings = SoundSettings(true, false, false, 0.0, true)
    // A stereo 1 kHz sine of 0.1 is -20 LUFS (BS.1770).
    feed(processor, 2, 2.5) { i, _ -> 0.1 * sine(1000.0, i) }
    // After 2.5 s of the stereo sine, the momentary reading is -20.
    assertEquals(-20.0, processor.momentaryLevel, 0.1)
    assertTrue(processor.shortTermLevel.isNaN())
    // 3.5 s of a left-only sine is long enough for both the momentary and the short-term reading.
    feed(processor, 2, 3.5) { i, ch -> if (ch == 0) 0.1 * sine(1000.0, i) else 0.0 }
    // One channel alone is 3 dB less; short-term needs three seconds.
    assertEquals(-23.0, processor.momentaryLevel, 0.1)
    assertEquals(-23.0, processor.shortTermLevel, 0.1)
  }
}
