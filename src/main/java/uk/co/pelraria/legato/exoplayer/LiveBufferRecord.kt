/*
 * Holds setLiveBuffer's options; any field JavaScript omits keeps the default shown, and the
 * strings are stored as given.
 */
package uk.co.pelraria.legato.exoplayer

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

/** setLiveBuffer's options: the ring's profile, its rewind mode, and a disk cap in MB (or none). */
class LiveBufferRecord : Record {
  /** "low", "standard" or "high". */
  @Field @JvmField var profile: String = "standard"
  /** "auto" writes the disk while behind live, "always" always, "off" never. */
  @Field @JvmField var rewind: String = "auto"
  /**
   * Null, the default, means no cap; the type is nullable so an absent value differs from 0.
   */
  @Field @JvmField var capMb: Double? = null
}
