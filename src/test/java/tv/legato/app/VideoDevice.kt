/*
 * Registers an AVC and an AAC decoder and makes SurfaceView holders hand out a real Surface, so
 * video output has somewhere to go. Each decoder is listed by name in ShadowMediaCodecList for
 * capability queries and given its behaviour under the same name in ShadowMediaCodec.
 */
package tv.legato.app

import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCodecInfo.CodecProfileLevel
import android.media.MediaFormat
import android.view.Surface
import android.view.SurfaceHolder
import android.view.SurfaceView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowSurfaceView

/**
 * The device's video half, which Robolectric lacks and JavaScript can't set up: H.264 and AAC
 * decoders (Robolectric's shadow codecs, passing the bytes through) and, with
 * [ShadowVideoSurfaceView], SurfaceViews whose holder has a surface to draw into.
 */
object VideoDevice {
  fun install() {
    decoder("test.avc.decoder", MediaFormat.MIMETYPE_VIDEO_AVC, CodecProfileLevel.AVCProfileHigh, CodecProfileLevel.AVCLevel51)
    decoder("test.aac.decoder", MediaFormat.MIMETYPE_AUDIO_AAC, CodecProfileLevel.AACObjectLC, 0)
  }

  private fun decoder(name: String, mime: String, profile: Int, level: Int) {
    val builder = MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
      .setMediaFormat(MediaFormat().apply { setString(MediaFormat.KEY_MIME, mime) })
      .setProfileLevels(arrayOf(CodecProfileLevel().apply { this.profile = profile; this.level = level }))
    if (mime.startsWith("video/")) builder.setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible))
    val capabilities = builder.build()
    ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName(name).setCapabilities(capabilities).build())
    // Video frames go to the surface as they came; audio comes out as silent 16-bit PCM.
    val codec = if (mime.startsWith("video/")) {
      ShadowMediaCodec.CodecConfig.Codec { input, output -> output.put(input) }
    } else {
      // The audio codec consumes the whole input buffer and emits 4096 zero bytes each time, that
      // is 2048 silent 16-bit samples, whatever the input size.
      ShadowMediaCodec.CodecConfig.Codec { input, output -> input.position(input.limit()); output.put(ByteArray(4096)) }
    }
    ShadowMediaCodec.addDecoder(name, ShadowMediaCodec.CodecConfig(256 * 1024, 256 * 1024, codec))
  }
}

/** A SurfaceView whose holder hands out a surface, as a device's does once the view is shown. */
@Implements(SurfaceView::class)
class ShadowVideoSurfaceView : ShadowSurfaceView() {
  /**
   * Each shadowed view owns one Surface over a SurfaceTexture, made with the view, so getSurface
   * returns the same object every time.
   */
  private val videoSurface = Surface(SurfaceTexture(1))
  /**
   * Every holder method not overridden here falls through to FakeSurfaceHolder.
   */
  private val holder = object : SurfaceHolder by FakeSurfaceHolder() {
    override fun getSurface(): Surface = videoSurface

    // A 1×1 frame, so a size check on the surface sees a non-empty one.
    override fun getSurfaceFrame() = Rect(0, 0, 1, 1)
  }

  @Implementation
  override fun getHolder(): SurfaceHolder = holder
}
