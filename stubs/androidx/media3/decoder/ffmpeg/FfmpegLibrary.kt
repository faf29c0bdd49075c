// Stand-in for media3's decoder-ffmpeg FfmpegLibrary, which no registry here serves: the native
// library is never available, so no format is supported.
package androidx.media3.decoder.ffmpeg

object FfmpegLibrary {
  /**
   * media3's isAvailable tries to load the native library and reports whether that worked; this
   * one returns false without trying.
   */
  @JvmStatic
  fun isAvailable(): Boolean = false

  @JvmStatic
  fun getVersion(): String? = null

  @JvmStatic
  fun supportsFormat(mimeType: String): Boolean = false
}
