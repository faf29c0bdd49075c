/*
 * Builds synthetic MPEG-TS bytes and runs a live player against a local MockWebServer for the live
 * ring's tests. frames writes 188-byte packets through packet, section and pes, and counters keeps
 * a continuity count per PID across calls. videoFrames parses such bytes back into video
 * timestamps and keyframe flags. LiveRingHost pairs a Host with the server: serve queues throttled
 * responses, open starts a live ts stream, and await scans engine events from a cursor that drain
 * moves forward, letting host time pass between polls.
 */
package unnamed

import androidx.media3.common.util.Util
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import tv.legato.app.Host
import java.io.ByteArrayOutputStream
import java.util.concurrent.TimeUnit

/**
 * Synthetic MPEG-TS for the live ring's tests, at 10 frames a second: a PAT and a PMT (H.264 on
 * [VIDEO], AAC on [AUDIO]) before each keyframe, then one packet a frame on each track. A frame's
 * bytes depend only on its number, so a server that replays sends the same packets again.
 */
object TsStream {
  const val VIDEO = 0x100
  const val AUDIO = 0x101
  /**
   * Each frame lasts 9000 ticks of the 90 kHz PTS clock, a tenth of a second, which gives 10
   * frames a second.
   */
  const val FRAME = 9000L
  private const val PMT = 0x1000
  /**
   * Running packet count per PID, shared by every frames call in the process.
   */
  private val counters = HashMap<Int, Int>()

  /** Frames [from, to): frame n has PTS base + n * FRAME (33 bits), a keyframe every [gop] frames. */
  fun frames(from: Int, to: Int, base: Long, gop: Int = 10): ByteArray {
    val out = ByteArrayOutputStream()
    for (n in from until to) {
      // For example, base 0 and frame 25 give 225000.
      val pts = MpegTs.wrapTimestamp(base + n * FRAME)
      // With the default gop of 10, frames 0, 10, 20 and so on are keyframes, and each is preceded
      // by a PAT on PID 0 and a PMT on PID PMT.
      val key = n % gop == 0
      if (key) {
        out.write(section(0, byteArrayOf(0, 0, 1, 0xc1.toByte(), 0, 0, 0, 1, (0xe0 or (PMT shr 8)).toByte(), PMT.toByte())))
        out.write(section(PMT, byteArrayOf(2, 0, 1, 0xc1.toByte(), 0, 0, 0xe1.toByte(), 0, 0xf0.toByte(), 0,
          0x1b, 0xe1.toByte(), 0, 0xf0.toByte(), 0, 0x0f, 0xe1.toByte(), 1, 0xf0.toByte(), 0)))
      }
      // The keyframe payload is longer than four bytes, which is what makes pes add a PCR; other
      // frames carry exactly four bytes.
      out.write(pes(VIDEO, 0xe0, pts, n, if (key) byteArrayOf(0, 0, 0, 1, 9, 0xf0.toByte(), 0, 0, 1, 0x65) else byteArrayOf(0, 0, 1, 0x41)))
      // Audio packets carry no payload beyond the PES header and the frame-dependent filler.
      out.write(pes(AUDIO, 0xc0, pts, n, byteArrayOf()))
    }
    return out.toByteArray()
  }

  /** The video PES timestamps in [ts], in order, with whether each starts with a keyframe. */
  fun videoFrames(ts: ByteArray): List<Pair<Long, Boolean>> = (0 until ts.size / 188).mapNotNull { i ->
    val p = ts.copyOfRange(i * 188, i * 188 + 188)
    // The PID is the low five bits of byte 1 plus all of byte 2. Bit 0x40 of byte 1 marks the
    // start of a unit, so only packets that open a video PES are kept.
    val pid = (p[1].toInt() and 0x1f) shl 8 or (p[2].toInt() and 0xff)
    if (pid != VIDEO || p[1].toInt() and 0x40 == 0) return@mapNotNull null
    // Bit 0x20 in byte 3 means byte 4 gives the adaptation field's length, so the PES header
    // begins after that field: 5 + 7 = 12 for keyframe packets.
    val start = if (p[3].toInt() and 0x20 != 0) 5 + (p[4].toInt() and 0xff) else 4
    // The PTS sits 9 bytes into the PES header and the payload starts 14 bytes in. frames writes a
    // 9 at payload offset 4 only for keyframes.
    MpegTs.readTimestamp(p, start + 9) to (p[start + 14 + 4].toInt() == 9)
  }

  private fun packet(pid: Int, unitStart: Boolean): ByteArray {
    // Bytes that the header and payload don't reach stay 0xff.
    val p = ByteArray(188) { 0xff.toByte() }
    // merge counts from 1 per PID; keeping the low four bits wraps 15 back to 0, as the 4-bit
    // continuity counter does.
    val cc = counters.merge(pid, 1, Int::plus)!! and 0xf
    p[0] = 0x47
    // Byte 1 holds the unit-start flag and the top bits of the 13-bit PID; byte 2 holds its low
    // eight bits.
    p[1] = ((if (unitStart) 0x40 else 0) or (pid shr 8)).toByte()
    p[2] = pid.toByte()
    // 0x10 means payload only; pes adds 0x20 when it writes an adaptation field.
    p[3] = (0x10 or cc).toByte()
    return p
  }

  private fun section(pid: Int, body: ByteArray): ByteArray {
    val p = packet(pid, true)
    // The section length counts the bytes after the length field: the body without its first byte,
    // plus 4 CRC bytes, so body.size − 1 + 4 = body.size + 3.
    val length = body.size + 3
    // The first body byte is the table id. The length follows, split over two bytes, with its high
    // bits or'ed into 0xb0. The rest of the body comes after.
    val table = byteArrayOf(body[0], (0xb0 or (length shr 8)).toByte(), length.toByte()) + body.copyOfRange(1, body.size)
    // CRC-32 over the whole table from the table id on, starting from -1 as MPEG sections do; it
    // is appended most significant byte first.
    val crc = Util.crc32(table, 0, table.size, -1)
    // A pointer field of 0 means the section starts right after it, at byte 5.
    p[4] = 0
    (table + byteArrayOf((crc shr 24).toByte(), (crc shr 16).toByte(), (crc shr 8).toByte(), crc.toByte())).copyInto(p, 5)
    return p
  }

  private fun pes(pid: Int, streamId: Int, pts: Long, n: Int, data: ByteArray): ByteArray {
    val p = packet(pid, true)
    var at = 4
    if (pid == VIDEO && data.size > 4) {
      // the keyframe's packet carries the PCR
      p[3] = (p[3].toInt() or 0x20).toByte()
      // An adaptation field length of 7 covers one flags byte (0x10 marks a PCR) and six PCR
      // bytes, so the PES header starts at 4 + 1 + 7 = 12.
      p[4] = 7
      p[5] = 0x10
      MpegTs.writePcr(pts, p)
      // Keeps only bit 0x80 of byte 10, sets the six bits below it and clears the last one; with
      // byte 11 at 0, the PCR extension is zero.
      p[10] = (p[10].toInt() and 0x80 or 0x7e).toByte()
      p[11] = 0
      at = 12
    }
    // PES start code and stream id, a zero packet length, then header flags and a header length of
    // 5. The PTS goes at offset 9, so the data starts at offset 14.
    byteArrayOf(0, 0, 1, streamId.toByte(), 0, 0, 0x80.toByte(), 0x80.toByte(), 5, 0x21).copyInto(p, at)
    MpegTs.writePtsAt(at + 9, pts, p)
    data.copyInto(p, at + 14)
    // The filler depends only on the frame number and the byte position, so a replayed frame
    // repeats byte for byte.
    for (i in at + 14 + data.size until 188) p[i] = (n + i).toByte()
    return p
  }
}

/** The app and a live TS server on 127.0.0.1; keeps the player's events seen. */
class LiveRingHost {
  val host = Host()
  val server = MockWebServer()
  val events = mutableListOf<Map<*, *>>()

  fun stop() {
    host.call("LegatoExoPlayer", "close")
    server.shutdown()
  }

  /** Serves [ts] to the next request at [bytesPerSecond], then ends the connection. */
  fun serve(ts: ByteArray, bytesPerSecond: Long = 40_000) =
    server.enqueue(MockResponse().setBody(Buffer().write(ts)).throttleBody(bytesPerSecond / 10, 100, TimeUnit.MILLISECONDS))

  fun open(generation: Int, path: String = "/live.ts") = host.call("LegatoExoPlayer", "open",
    mapOf("url" to server.url(path).toString(), "format" to "ts", "liveStream" to true, "generation" to generation))

  private var next = 0

  private fun take() {
    // Keeps only engine events; all other events taken from the host are dropped.
    events += host.takeEvents().filter { it.first == "LegatoExoPlayer.onEngineEvent" }.map { it.second as Map<*, *> }
  }

  /** Takes the events so far; await looks only at later ones. */
  fun drain() {
    take()
    next = events.size
  }

  /** Lets time pass until an engine event after the last one matched (or drained) matches. */
  fun await(ms: Long = 10_000, match: (Map<*, *>) -> Boolean): Map<*, *> {
    val end = System.currentTimeMillis() + ms
    while (System.currentTimeMillis() < end) {
      take()
      // next indexes into events and only moves forward, so each event is offered to match at most
      // once across await calls.
      while (next < events.size) {
        val event = events[next++]
        if (match(event)) return event
      }
      // Lets 50 ms pass in the host before polling again.
      host.pass(50)
    }
    // The failure lists what did arrive, leaving out the frequent stats, buffered and position
    // events.
    throw AssertionError("no matching event in ${events.filter { it["type"] != "stats" && it["type"] != "buffered" && it["type"] != "position" }}")
  }

  fun window(match: (Map<*, *>) -> Boolean = { true }) = await { it["type"] == "liveWindow" && match(it) }

  /** Everything the channel's ring holds. */
  fun ring(): ByteArray {
    val channel = LegatoEngineHolder.engine!!.recorder.channel!!
    // Copies bytes 0 up to buffer.now into a fresh array.
    return ByteArray(channel.buffer.now.toInt()).also { channel.read(0, it, 0, it.size) }
  }
}
