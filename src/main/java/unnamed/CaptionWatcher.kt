package unnamed

import android.content.Context

/** The system caption settings for JavaScript; not in the build yet, so it reports none. */
class CaptionWatcher(context: Context, private val onChange: (Map<String, Any?>) -> Unit) {
  fun current(): Map<String, Any?> = emptyMap()

  fun stop() {}
}
