/*
 * Shares one lazily opened upstream response among every handle that finds this holder in the
 * LruCache registry, so repeated opens of a key reuse one request. Reading body opens the request
 * on first access; close evicts the holder and closes the response only if it was opened, while
 * destroy cancels from any thread.
 */
package unnamed

import android.util.LruCache
import okhttp3.ResponseBody

// One opened url and headers, shared by the handles that open it while it stays in [registry].
// The request is opened on the first read of [body].
class StreamHolder(
  private val provider: StreamProd,
  private val sourceRef: ByteKey,
  private val registry: LruCache<ByteKey, StreamHolder>
) {
  /**
   * Kotlin's lazy is synchronized by default, so two threads reading body at once still open one
   * request.
   */
  private val response = lazy { provider.open() }

  val body: ResponseBody?
    get() = response.value.body

  // Leaves the registry, so the next open of the same url makes a new request, and closes the
  // response.
  fun close() {
    registry.remove(sourceRef)
    // The isInitialized check keeps close from opening a request just to close it.
    if (response.isInitialized()) response.value.close()
  }

  // Cancels the request: its connection closes, which also ends a read in progress on another
  // thread (closing the response there would race with that read).
  fun destroy() {
    provider.cancel()
  }
}
