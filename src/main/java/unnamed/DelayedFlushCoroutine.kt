/*
 * Calls owner.flush(delayMillis) from a suspend function, on the main dispatcher.
 */
package unnamed

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class DelayedFlushCoroutine(
  private val owner: BackendHandle,
  private val delayMillis: Long,
) {
  public suspend fun invoke() {
    withContext(Dispatchers.Main) {
      owner.flush(delayMillis)
    }
  }
}
