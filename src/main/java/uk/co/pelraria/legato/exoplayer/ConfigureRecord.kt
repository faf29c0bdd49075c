/*
 * Holds the buffer settings, in milliseconds, that JavaScript passes to configure; any field it
 * leaves out keeps Media3 DefaultLoadControl's default.
 */
package uk.co.pelraria.legato.exoplayer

import androidx.media3.exoplayer.DefaultLoadControl
import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

/** configure's options: the player's buffer sizes. */
class ConfigureRecord : Record {
  @Field @JvmField var minBufferMs: Int = DefaultLoadControl.DEFAULT_MIN_BUFFER_MS
  @Field @JvmField var maxBufferMs: Int = DefaultLoadControl.DEFAULT_MAX_BUFFER_MS
  @Field @JvmField var bufferForPlaybackMs: Int = DefaultLoadControl.DEFAULT_BUFFER_FOR_PLAYBACK_MS
}
