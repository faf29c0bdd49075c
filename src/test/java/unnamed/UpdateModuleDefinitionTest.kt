/*
 * Robolectric tests that drive the LegatoUpdate module by name through Host, against test APKs
 * served by a MockWebServer. download takes a URL, a SHA-256 hash, a size and a build number, and
 * is expected to leave the checked APK in the cache's updates folder. install takes that path and
 * hash and returns a PackageInstaller session id. Installer outcomes are faked by firing the
 * status IntentSender the module committed, and failures surface as CodedException codes.
 */
package unnamed

import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageInstaller
import expo.modules.kotlin.exception.CodedException
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import tv.legato.app.Host
import java.io.File
import java.security.MessageDigest
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class UpdateModuleDefinitionTest {
  private val app = RuntimeEnvironment.getApplication()
  /**
   * Lazy, so the host is built on first use: startClearsTheLeftoversOfEarlierRuns plants a stale
   * file and an open session before that, as an earlier run would leave them.
   */
  private val host by lazy { Host() }
  private val server = MockWebServer()
  private val updates = File(app.cacheDir, "updates")
  private val installer = app.packageManager.packageInstaller

  @After
  fun stop() = server.shutdown()

  private fun apk(name: String) = javaClass.getResourceAsStream("/update/$name.apk")!!.readBytes()

  /**
   * Lowercase hex, two digits per byte, 64 characters in all; the module is expected to refuse an
   * uppercase hash.
   */
  private fun sha(bytes: ByteArray) = MessageDigest.getInstance("SHA-256").digest(bytes).joinToString("") { "%02x".format(it) }

  /** Serves the APK and downloads it as build [build]; gives the path or the reject code. */
  private fun download(name: String, build: Long = 2, hash: String? = null): Any? {
    val bytes = apk(name)
    server.enqueue(MockResponse().setBody(Buffer().write(bytes)))
    return try {
      // The hash defaults to the served bytes' own, so only a hash passed in can mismatch.
      host.call("LegatoUpdate", "download", server.url("/$name.apk").toString(), hash ?: sha(bytes), bytes.size, build)
    } catch (e: CodedException) {
      e.code
    }
  }

  /**
   * A success becomes a "resolved …" string, so an expected error code can't match it by accident.
   */
  private fun code(function: String, vararg args: Any?) =
    try { host.call("LegatoUpdate", function, *args).let { "resolved $it" } } catch (e: CodedException) { e.code }

  /** Sends what the installer sends through the status receiver committed with [session]. */
  private fun report(session: Int, status: Int, extra: Intent.() -> Unit = {}) {
    // Reads Robolectric's private shadow fields by name: the installer shadow's sessions map, then
    // that session's statusReceiver; a rename inside Robolectric breaks report.
    val sessions = ReflectionHelpers.getField<Map<Int, PackageInstaller.Session>>(shadowOf(installer), "sessions")
    val sender = ReflectionHelpers.getField<IntentSender>(Shadow.extract(sessions[session]), "statusReceiver")
    sender.sendIntent(app, 0, Intent().putExtra(PackageInstaller.EXTRA_STATUS, status).apply(extra), null, null)
    host.pass(50)
  }

  @Test
  fun downloadKeepsTheCheckedBuildAndInstallHandsItToTheInstaller() {
    val path = download("legato-2") as String
    assertEquals(File(updates, "legato-2.apk").absolutePath, path)
    assertArrayEquals(apk("legato-2"), File(path).readBytes())
    val size = apk("legato-2").size.toLong()
    assertTrue("LegatoUpdate.onUpdateProgress" to mapOf("received" to size, "total" to size) in host.takeEvents())

    val session = host.call("LegatoUpdate", "install", path, sha(apk("legato-2"))) as Int
    assertTrue(installer.getSessionInfo(session) != null)
    report(session, PackageInstaller.STATUS_SUCCESS)
    // Exactly one event: the download's events were already taken above, which relies on
    // takeEvents draining them.
    assertEquals(
      listOf("LegatoUpdate.onUpdateStatus" to mapOf("session" to session, "status" to PackageInstaller.STATUS_SUCCESS, "message" to null)),
      host.takeEvents()
    )
  }

  @Test
  fun downloadRefusesWhatIsNotThisAppsNextBuild() {
    // Robolectric keeps an archive's manifest by path, so each of these has its own build number.
    assertEquals("ERR_UPDATE_SIGNER", download("legato-4-other-key", build = 4))
    assertEquals("ERR_UPDATE_PACKAGE", download("legato-5-other-package", build = 5))
    assertEquals("ERR_UPDATE_VERSION", download("legato-2", build = 3))
    assertEquals("ERR_UPDATE_HASH", download("legato-2", hash = sha(apk("legato-4-other-key"))))
    // No refused file is kept.
    assertEquals(emptyList<String>(), updates.list()!!.toList())
  }

  @Test
  fun downloadChecksItsInputAndTheSpaceBeforeFetching() {
    val hash = sha(apk("legato-2"))
    val url = server.url("/legato-2.apk").toString()
    // Both bad inputs are refused as ERR_UPDATE_PACKAGE; the request count of 0 at the end shows
    // that none of the three checks fetched anything.
    assertEquals("ERR_UPDATE_PACKAGE", code("download", url.replace("http:", "ftp:"), hash, 2515, 2))
    assertEquals("ERR_UPDATE_PACKAGE", code("download", url, hash.uppercase(), 2515, 2))
    assertEquals("ERR_UPDATE_SPACE", code("download", url, hash, Long.MAX_VALUE / 2, 2))
    assertEquals(0, server.requestCount)
  }

  @Test
  fun cancelDuringADownloadRejectsAsCancelled() {
    // The throttle keeps the 1 MiB body streaming for about 6.4 s (64 chunks of 16 KiB, 100 ms
    // apart), the window in which cancel is meant to land.
    server.enqueue(MockResponse().setBody(Buffer().write(ByteArray(1 shl 20))).throttleBody(16_384, 100, TimeUnit.MILLISECONDS))
    val promise = host.start("LegatoUpdate", "download", server.url("/big.apk").toString(), "0".repeat(64), 1 shl 20, 2)
    // Waits until the module's request reaches the server, so cancel comes after fetching began.
    server.takeRequest(5, TimeUnit.SECONDS)
    host.pass(200)
    host.call("LegatoUpdate", "cancel")
    repeat(50) { if (!promise.settled) host.pass(100) }
    assertEquals("ERR_UPDATE_CANCELLED", promise.code)
    assertEquals(emptyList<String>(), updates.list()!!.toList())
  }

  @Test
  fun installTakesOnlyAVerifiedDownload() {
    val path = download("legato-2") as String
    // A byte-identical copy outside the updates folder, refused by its location although its hash
    // matches.
    val outside = File(app.cacheDir, "legato-2.apk").apply { writeBytes(apk("legato-2")) }
    assertEquals("ERR_UPDATE_PACKAGE", code("install", outside.path, sha(apk("legato-2"))))
    assertEquals("ERR_UPDATE_HASH", code("install", path, sha(apk("legato-4-other-key"))))
    // A file that fails the hash is deleted, and no session was made.
    assertFalse(File(path).exists())
    assertEquals(emptyList<Any>(), installer.mySessions)
  }

  @Test
  fun aSessionWaitingForTheUserShowsTheConfirmationAndCancelAbandonsIt() {
    val session = host.call("LegatoUpdate", "install", download("legato-2"), sha(apk("legato-2"))) as Int
    // Drops the download's events, so the check below sees only what the pending status caused.
    host.takeEvents()
    val confirm = Intent("android.content.pm.action.CONFIRM_INSTALL")
    report(session, PackageInstaller.STATUS_PENDING_USER_ACTION) { putExtra(Intent.EXTRA_INTENT, confirm) }
    // The confirmation intent from EXTRA_INTENT is expected to be started as an activity, with no
    // event sent.
    assertEquals(confirm.action, shadowOf(app).nextStartedActivity.action)
    assertEquals(emptyList<Any>(), host.takeEvents())
    host.call("LegatoUpdate", "cancel")
    assertNull(installer.getSessionInfo(session))
  }

  @Test
  fun startClearsTheLeftoversOfEarlierRuns() {
    val leftover = File(updates.apply { mkdirs() }, "legato-1.apk").apply { writeText("old") }
    // A session opened straight on the installer, before the host exists, plays one left by an
    // earlier run.
    val session = installer.createSession(PackageInstaller.SessionParams(PackageInstaller.SessionParams.MODE_FULL_INSTALL))
    host.pass(500)
    assertFalse(leftover.exists())
    assertNull(installer.getSessionInfo(session))
  }
}
