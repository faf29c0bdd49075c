package unnamed

import android.content.Context

/** The audio outputs for JavaScript; not in the build yet, so it lists none. */
class SoundOutputWatcher(context: Context, private val onChange: (List<Map<String, Any?>>) -> Unit) {
  fun devices(): List<Map<String, Any?>> = emptyList()

  fun stop() {}
}
