/*
 * Gives Robolectric tests a sound output. install registers a stereo speaker and an HDMI output
 * and broadcasts the HDMI sink's channel count. wav builds 16-bit PCM WAV bytes, and serve hands
 * them out over local HTTP with byte ranges. ShadowSoundOutput plays AudioTrack data against the
 * elapsed-realtime clock with a one-second buffer, and its shared stuck flag freezes every track
 * at once. ShadowSoundDevice turns the profile masks that output sets into channel counts.
 */
package tv.legato.app

import android.content.Context
import android.content.Intent
import android.media.AudioDeviceInfo
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.os.SystemClock
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import org.robolectric.shadows.AudioDeviceInfoBuilder
import org.robolectric.shadows.AudioProfileBuilder
import org.robolectric.shadows.ShadowAudioTrack
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * The device's sound half, which Robolectric lacks: its outputs ([ShadowSoundDevice]), an AudioTrack
 * that plays in time and can get stuck ([ShadowSoundOutput]), and PCM media made here (a WAV file,
 * which plays without a decoder).
 */
object SoundDevice {
  /** The device's outputs: a stereo speaker and an HDMI receiver that announced 8 channels. */
  fun install() {
    val app = RuntimeEnvironment.getApplication()
    // The speaker's profile carries the stereo mask and the HDMI one carries none, so
    // ShadowSoundDevice reports [2] for the first and no counts for the second. The broadcast
    // below is sticky, so a receiver registered after install still gets its 8.
    shadowOf(app.getSystemService(Context.AUDIO_SERVICE) as AudioManager).setOutputDevices(
      listOf(output(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, AudioFormat.CHANNEL_OUT_STEREO), output(AudioDeviceInfo.TYPE_HDMI)))
    // The HDMI port tells no channels; its sink's count is what the system announces when the
    // cable goes in.
    app.sendStickyBroadcast(Intent(AudioManager.ACTION_HDMI_AUDIO_PLUG).putExtra(AudioManager.EXTRA_MAX_CHANNEL_COUNT, 8))
  }

  /** An output device of [type] with these channel masks ([ShadowSoundDevice] reads them). */
  fun output(type: Int, vararg channelMasks: Int): AudioDeviceInfo = AudioDeviceInfoBuilder.newBuilder().setType(type)
    .setProfiles(listOf(AudioProfileBuilder.newBuilder().setFormat(AudioFormat.ENCODING_PCM_16BIT)
      .setSamplingRates(intArrayOf(48000)).setChannelMasks(channelMasks).setChannelIndexMasks(intArrayOf()).build()))
    .build()

  /** 16-bit WAV of [seconds] at [rate] Hz; [sample] gives each channel's value in -1..1. */
  fun wav(seconds: Double, rate: Int, channels: Int, sample: (Int, Int) -> Double): ByteArray {
    // Frames truncate toward zero: 0.5 s at 48000 Hz is 24000 frames, and in stereo that is 24000
    // × 2 × 2 = 96000 data bytes in a 96044-byte array.
    val frames = (seconds * rate).toInt()
    val data = frames * channels * 2
    val out = ByteBuffer.allocate(44 + data).order(ByteOrder.LITTLE_ENDIAN)
    // The RIFF size counts what follows its own 8 bytes: the other 36 header bytes plus the data.
    out.put("RIFF".toByteArray()).putInt(36 + data).put("WAVEfmt ".toByteArray()).putInt(16)
    out.putShort(1).putShort(channels.toShort()).putInt(rate).putInt(rate * channels * 2)
    out.putShort((channels * 2).toShort()).putShort(16).put("data".toByteArray()).putInt(data)
    for (i in 0 until frames) for (ch in 0 until channels) {
      out.putShort(Math.round(sample(i, ch).coerceIn(-1.0, 1.0) * 32767).toShort())
    }
    return out.array()
  }

  /** Serves [media] at /sound.wav on 127.0.0.1, with byte ranges as stream servers do. */
  fun serve(media: ByteArray): MockWebServer = MockWebServer().apply {
    dispatcher = object : Dispatcher() {
      override fun dispatch(request: RecordedRequest): MockResponse {
        // Only the start of a Range header is read. "bytes=1000-" gives 1000 and a 206 carrying
        // the bytes from 1000 to the end. No header, or a start that doesn't parse, gives 0 and
        // the whole file with 200.
        val from = request.getHeader("Range")?.removePrefix("bytes=")?.substringBefore('-')?.toIntOrNull() ?: 0
        return MockResponse().setResponseCode(if (from > 0) 206 else 200)
          .setHeader("Content-Type", "audio/wav")
          .setBody(Buffer().write(media, from, media.size - from))
      }
    }
    start(java.net.InetAddress.getByName("127.0.0.1"), 0)
  }
}

/**
 * An AudioTrack that plays as a device's does: it holds a second of sound and plays it
 * at its sample rate. While [stuck] it takes none and its position stands still.
 */
@Implements(AudioTrack::class)
class ShadowSoundOutput : ShadowAudioTrack() {
  @RealObject private lateinit var track: AudioTrack
  private var head = 0.0
  private var at = 0L

  private fun frameSize() = track.channelCount * if (track.audioFormat == AudioFormat.ENCODING_PCM_FLOAT) 4 else 2

  /**
   * Moves the head at the sample rate while playing, but never past the base shadow's position,
   * which this class treats as frames written: 200 ms at 48000 Hz adds 9600 frames. playState goes
   * through this shadow, so a stuck track reads as paused and its head stands still. at moves on
   * every call, whatever the state.
   */
  private fun advance() {
    val now = SystemClock.elapsedRealtime()
    if (track.playState == AudioTrack.PLAYSTATE_PLAYING) {
      head = minOf(super.getPlaybackHeadPosition().toDouble(), head + (now - at) * track.sampleRate / 1000.0)
    }
    at = now
  }

  @Implementation
  override fun getPlaybackHeadPosition(): Int = advance().let { head.toInt() }

  @Implementation
  override fun native_write_native_bytes(buffer: ByteBuffer, offset: Int, size: Int, format: Int, blocking: Boolean): Int {
    advance()
    // room is one second of frames less those written but not yet played. At 48000 Hz in 16-bit
    // stereo, 40000 buffered frames leave 8000, so at most 32000 bytes are taken.
    val room = track.sampleRate - (super.getPlaybackHeadPosition() - head.toInt())
    val bytes = if (stuck) 0 else minOf(size, maxOf(0, room) * frameSize())
    return if (bytes == 0) 0 else super.native_write_native_bytes(buffer, offset, bytes, format, blocking)
  }

  /** A stuck output has stopped playing, whatever it was told. */
  @Implementation
  fun getPlayState(): Int = if (stuck) AudioTrack.PLAYSTATE_PAUSED else reflector(AudioTrackReflector::class.java, track).getPlayState()

  /** No timestamps: the position is the played frames. */
  @Implementation
  protected fun native_get_timestamp(longArray: LongArray): Int = AudioTrack.ERROR

  @Implementation
  override fun flush() {
    super.flush()
    head = 0.0
  }

  companion object {
    /**
     * Process-wide, so one flag governs every track and stays set until a test clears it;
     * volatile, so other threads see a change at once.
     */
    @Volatile var stuck = false
  }

  /**
   * Reaches AudioTrack's own getPlayState directly, past this shadow, so the unstuck path doesn't
   * call back into itself.
   */
  @ForType(AudioTrack::class)
  interface AudioTrackReflector {
    @Direct
    fun getPlayState(): Int
  }
}

/** An output device whose channel counts come from its profiles, as a device's do. */
@Implements(AudioDeviceInfo::class)
class ShadowSoundDevice {
  @RealObject private lateinit var device: AudioDeviceInfo

  /**
   * A mask's set bits are its channels. Equal counts from several profiles collapse to one.
   */
  @Implementation
  fun getChannelCounts(): IntArray =
    device.audioProfiles.flatMap { it.channelMasks.toList() }.map { Integer.bitCount(it) }.distinct().sorted().toIntArray()
}
