/*
 * Builds one GET request from a key's url and header map and runs it synchronously on a client
 * shared by every instance, keeping the latest call so another thread can cancel it.
 */
package unnamed

import okhttp3.Call
import okhttp3.Headers.Companion.toHeaders
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

// Opens the GET request of one url and its headers.
class StreamProd(key: ByteKey) {
  private val request = Request.Builder().url(key.url).headers(key.headers.toHeaders()).build()

  @Volatile private var call: Call? = null

  /**
   * The call is stored before execute blocks, so cancel can end the wait for a response; a cancel
   * before open finds null and does nothing.
   */
  fun open(): Response = client.newCall(request).also { call = it }.execute()

  fun cancel() {
    call?.cancel()
  }

  companion object {
    private val client = OkHttpClient()
  }
}
