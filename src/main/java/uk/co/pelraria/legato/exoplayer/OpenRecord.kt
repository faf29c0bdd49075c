/*
 * Carries what open needs to start one stream, with defaults filling any field JavaScript omits.
 * isLive and isBounded derive the two stream shapes from these fields. A live stream counts for
 * the ring only with format exactly "ts", so liveStream with "hls" is not isLive. A catch-up
 * window is any positive windowSeconds.
 */
package uk.co.pelraria.legato.exoplayer

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

/** open's options: one stream, and the generation that every event it causes carries. */
class OpenRecord : Record {
  @Field @JvmField var url: String? = null
  /** "hls", or another format left to the extractors ("ts"...). */
  @Field @JvmField var format: String? = null
  @Field @JvmField var liveStream: Boolean = false
  @Field @JvmField var generation: Int = 0
  @Field @JvmField var userAgent: String? = null
  /** Extra request headers, a JSON object of names and values. */
  @Field @JvmField var headersKey: String? = null
  /**
   * Used as given; 3 applies only when JavaScript leaves the field out.
   */
  @Field @JvmField var maxRetries: Int = 3
  /** A catch-up window's length; 0 for any other stream. */
  @Field @JvmField var windowSeconds: Long = 0
  @Field @JvmField var startMs: Long = 0
  /** Played straight from the provider: no position events. */
  @Field @JvmField var direct: Boolean = false
  /** What JavaScript calls the stream, reported back in the stats. */
  @Field @JvmField var kind: String? = null

  /** A live TS channel, which the live ring can hold. */
  fun isLive(): Boolean = liveStream && format == "ts"

  /** A catch-up window, opened in one request. */
  fun isBounded(): Boolean = windowSeconds > 0
}
