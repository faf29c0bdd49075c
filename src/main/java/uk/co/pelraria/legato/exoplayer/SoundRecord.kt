/*
 * Holds setSound's switches. Every effect defaults to off except downmix, so an empty object from
 * JavaScript still downmixes to stereo.
 */
package uk.co.pelraria.legato.exoplayer

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record

/**
 * setSound's options, named as the engine's log line names them: the level (gain and meter),
 * night (compression), dialogue (the 2 kHz lift), downmix to stereo and spatial audio.
 */
class SoundRecord : Record {
  @Field @JvmField var level: Boolean = false
  @Field @JvmField var night: Boolean = false
  @Field @JvmField var dialogue: Boolean = false
  /** On unless turned off, as the processor starts. */
  @Field @JvmField var downmix: Boolean = true
  @Field @JvmField var spatial: Boolean = false
}
