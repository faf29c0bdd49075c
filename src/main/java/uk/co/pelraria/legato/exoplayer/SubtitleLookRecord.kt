/*
 * Holds setSubtitleLook's options and packs them into the CaptionStyleSpec that CaptionStyle.parse
 * reads. The colours stay strings until parse, so a malformed one fails there and not here.
 */
package uk.co.pelraria.legato.exoplayer

import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record
import unnamed.CaptionStyleSpec

/** setSubtitleLook's options: the same as StyleDebugReceiver's extras, with its defaults. */
class SubtitleLookRecord : Record {
  @Field var size: Float = 1.0f
  @Field var colour: String = "#FFFFFF"
  @Field var edge: String = "#000000"
  @Field var bg: String = "shadow"
  @Field var opacity: Float = 0.75f
  @Field var margin: Float = 0.05f
  @Field var override: Boolean = false

  /**
   * Passes the fields in CaptionStyleSpec's constructor order; bg becomes its background.
   */
  internal fun spec() = CaptionStyleSpec(size, colour, edge, bg, opacity, margin, override)
}
