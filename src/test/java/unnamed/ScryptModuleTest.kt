/*
 * Exercises the LegatoKdf scrypt module through the Host: known test vectors, cancellation by id,
 * parameter checks and the benchmark the module starts when it is created. start returns the
 * pending promise so a test can cancel it or read its code, while scrypt waits for the result and
 * renders it as lowercase hex. benchmarkLogs polls Robolectric's captured log until the benchmark
 * has logged all its runs. The cancel test calls it first so its derivation is not queued behind
 * the benchmark.
 */
package unnamed

import expo.modules.kotlin.PromiseImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog
import tv.legato.app.Host

@RunWith(RobolectricTestRunner::class)
class ScryptModuleTest {
  private val host = Host()

  private fun start(id: Int, password: String, salt: String, n: Int, r: Int, p: Int, length: Int): PromiseImpl =
    host.start("LegatoKdf", "scrypt", id, password.toByteArray().toList(), salt.toByteArray().toList(), n, r, p, length)

  /**
   * Each byte becomes two hex digits, so a 64-byte key gives 128 characters and a 16-byte key
   * gives 32.
   */
  private fun scrypt(id: Int, password: String, salt: String, n: Int, r: Int, p: Int, length: Int): String =
    (host.call("LegatoKdf", "scrypt", id, password.toByteArray().toList(), salt.toByteArray().toList(), n, r, p, length, timeoutMs = 60_000) as ByteArray)
      .joinToString("") { "%02x".format(it) }

  /**
   * Waits up to a minute for the promise to settle and returns the code it settled with.
   */
  private fun code(promise: PromiseImpl): String? = host.await(promise, 60_000).code

  private fun benchmarkLogs(): List<String> {
    val end = System.currentTimeMillis() + 120_000
    val runs = (1..5).map { "run $it/5 " }
    // The benchmark counts as finished once a line starts with done and there is a line for each
    // of run 1/5 to run 5/5. The loop gives up after two minutes and returns whatever was logged.
    fun finished(logs: List<String>) = logs.any { it.startsWith("done") } && runs.all { run -> logs.any { it.startsWith(run) } }
    while (!finished(ShadowLog.getLogsForTag("LegatoKdf").map { it.msg }) && System.currentTimeMillis() < end) Thread.sleep(50)
    return ShadowLog.getLogsForTag("LegatoKdf").map { it.msg }
  }

  @Test
  fun derivesTheRfc7914TestVectors() {
    assertEquals(
      "77d6576238657b203b19ca42c18a0497f16b4844e3074ae8dfdffa3fede21442fcd0069ded0948f8326a753a0fc81f17e8d3e0fb2e0d3628cf35e20c38d18906",
      scrypt(1, "", "", 16, 1, 1, 64)
    )
    assertEquals(
      "fdbabe1c9d3472007856e7190d01e9fe7c6ad7cbc8237830e77376634b3731622eaf30d92e22a3886ff109279d9830dac727afb94a83ee6d8360cbdfa2cc0640",
      scrypt(2, "password", "NaCl", 1024, 8, 16, 64)
    )
  }

  @Test
  fun cancelStopsARunningDerivationAndAMarkedId() {
    // The benchmark that the module starts holds its executor until it is done.
    benchmarkLogs()
    val long = start(3, "long one", "salt", 16384, 8, 512, 32)
    // Gives the derivation time to start, so the cancel below hits a running call rather than
    // marking an id.
    Thread.sleep(500)
    assertEquals(true, host.call("LegatoKdf", "cancel", 3))
    assertEquals("ERR_KDF_CANCELLED", code(long))
    // An id marked before its call starts never derives; the mark goes with that call.
    host.call("LegatoKdf", "cancel", 4)
    assertEquals("ERR_KDF_CANCELLED", code(start(4, "pw", "salt", 16, 1, 1, 16)))
    // Cancelling id 4 was used up by the call above, so the same id now derives: 16 bytes, shown
    // as 32 hex digits.
    assertEquals(32, scrypt(4, "pw", "salt", 16, 1, 1, 16).length)
  }

  @Test
  fun rejectsParametersOutsideRfc7914() {
    // Each row breaks one rule from RFC 7914: N of 1000 is not a power of two, N of 1 is too
    // small, r of 0, p of 0, N of 65536 is not below 2^(16r) when r is 1, and a length of 0.
    for ((n, r, p, length) in listOf(listOf(1000, 8, 1, 32), listOf(1, 8, 1, 32), listOf(1024, 0, 1, 32), listOf(1024, 8, 0, 32), listOf(65536, 1, 1, 32), listOf(1024, 8, 1, 0))) {
      assertEquals("$n $r $p $length", "ERR_KDF", code(start(5, "pw", "salt", n, r, p, length)))
    }
    // 128·r·N bytes past what one array holds fails as memory would.
    assertEquals("ERR_KDF_MEMORY", code(start(6, "pw", "salt", 1 shl 24, 128, 1, 32)))
  }

  @Test
  fun createStartsTheBenchmarkWhichLogsEachRun() {
    val logs = benchmarkLogs()
    // Benchmarks of apps started by earlier tests may still be logging beside this one.
    val runs = logs.filter { it.startsWith("run") }.map { it.substringBefore(" ms=") }
    assertTrue(runs.toString(), runs.containsAll((1..5).map { "run $it/5 N=2^14 r=8 p=1" }))
    // p50 is the median time over the five runs.
    assertTrue(logs.toString(), logs.any { it.startsWith("done 5 runs N=2^14 r=8 p=1 ms p50=") })
  }
}
