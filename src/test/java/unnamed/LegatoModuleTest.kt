/*
 * Checks the LegatoStream module, which opens an HTTP body by URL and headers and returns an
 * integer handle for reading it in chunks. Requests go to a MockWebServer that serves a 700-byte
 * body of repeating lowercase letters. Handles with the same URL and headers read from one shared
 * request until the handle that opened it is closed. Destroying the module fails a read that is
 * still waiting.
 */
package unnamed

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.legato.app.Host
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class LegatoModuleTest {
  private val host = Host()
  private val server = MockWebServer()
  /**
   * The 700 bytes cycle a to z, so the offset of any slice can be checked by its content.
   */
  private val body = ByteArray(700) { (it % 26 + 'a'.code).toByte() }

  @After
  fun stop() = server.shutdown()

  private fun serve(times: Int = 1) = repeat(times) { server.enqueue(MockResponse().setBody(okio.Buffer().write(body))) }

  private fun open(path: String, headers: Map<String, String> = emptyMap()) =
    host.call("LegatoStream", "open", server.url(path).toString(), headers) as Int

  private fun read(handle: Int, max: Int) = host.call("LegatoStream", "read", handle, max) as ByteArray?

  @Test
  fun readGivesTheBodyInClampedChunksThenNullAndDropsTheHandle() {
    serve()
    val handle = open("/a", mapOf("X-Probe" to "1"))
    // A max of 0 still yields one byte, so the next read starts at offset 1.
    assertEquals(1, read(handle, 0)!!.size)
    assertEquals(300, read(handle, 300)!!.size)
    // A max above what remains returns the last 399 bytes, from offset 301 to the end.
    assertArrayEquals(body.copyOfRange(301, 700), read(handle, 5000))
    assertNull(read(handle, 300))
    assertNull(read(handle, 300))
    // A handle that was never opened also reads as null.
    assertNull(read(99, 300))
    assertEquals("1", server.takeRequest().getHeader("X-Probe"))
  }

  @Test
  fun theSameUrlAndHeadersShareOneRequestUntilItsHolderCloses() {
    serve(3)
    val first = open("/a")
    val second = open("/a")
    val other = open("/a", mapOf("X-Probe" to "1"))
    assertArrayEquals(body.copyOfRange(0, 300), read(first, 300))
    assertArrayEquals(body.copyOfRange(300, 600), read(second, 300))
    assertArrayEquals(body.copyOfRange(0, 300), read(other, 300))
    // Two requests were made: first and second share one, and the handle with the extra header has
    // its own.
    assertEquals(2, server.requestCount)
    host.call("LegatoStream", "close", first)
    // Once the first holder is closed, a new open of the same URL starts a fresh request from byte
    // 0.
    assertArrayEquals(body, read(open("/a"), 5000))
    assertEquals(3, server.requestCount)
  }

  @Test
  fun closeDropsOneHandleWhileAnotherReadsOn() {
    serve(2)
    val closed = open("/a")
    val open = open("/b")
    read(closed, 300)
    host.call("LegatoStream", "close", closed)
    assertNull(read(closed, 300))
    assertArrayEquals(body, read(open, 5000))
  }

  @Test
  fun destroyEndsAReadInProgress() {
    // Throttled to 100 bytes a second, the 10,000-byte body keeps the read waiting.
    server.enqueue(MockResponse().setBody(okio.Buffer().write(ByteArray(10_000))).throttleBody(100, 1, TimeUnit.SECONDS))
    val handle = open("/slow")
    val promise = host.start("LegatoStream", "read", handle, 10_000)
    server.takeRequest()
    // Gives the read time to start waiting before the module is destroyed.
    Thread.sleep(300)
    host.expo.onDestroy()
    assertEquals("ERR_UNEXPECTED", host.await(promise, 5_000).code)
  }
}
