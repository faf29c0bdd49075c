package unnamed

import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.legato.app.Host
import uk.co.pelraria.legato.exoplayer.guide.ExpoSqlite
import java.io.ByteArrayOutputStream
import java.io.File
import java.util.concurrent.TimeUnit
import java.util.zip.GZIPOutputStream

@RunWith(RobolectricTestRunner::class)
class GuideModuleTest {
  private val host = Host()
  private val server = MockWebServer()
  private val catalogue = File(host.app.filesDir.parentFile, "catalogue.db")
  private val events = mutableListOf<Map<*, *>>()

  @Before
  fun createCatalogue() {
    catalogue.createNewFile()
    db { ExpoSqlite.exec(it.handle, File("../src/main/sql/catalogue.sql").readText()) }
  }

  @After
  fun stop() = server.shutdown()

  private fun <T> db(block: (ExpoSqlite) -> T): T {
    assertTrue(ExpoSqlite.available.value)
    return ExpoSqlite(ExpoSqlite.open(catalogue.path)).use(block)
  }

  private fun count(query: String): Long = db { sqlite -> sqlite.prepare(query).use { it.step(); it.getLong(0) } }

  private fun programme(channel: String, start: String, stop: String?, title: String, children: String = "") =
    "<programme start=\"$start\"${stop?.let { " stop=\"$it\"" } ?: ""} channel=\"$channel\"><title>$title</title>$children</programme>\n"

  private fun guide(vararg programmes: String) = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<tv>\n" +
    "<channel id=\"one.uk\"><display-name>One</display-name></channel>\n<channel id=\"two.uk\"><display-name>Two</display-name></channel>\n" +
    programmes.joinToString("") + "</tv>\n"

  private fun gzip(text: String) = ByteArrayOutputStream().also { out -> GZIPOutputStream(out).use { it.write(text.toByteArray()) } }.toByteArray()

  private fun start(vararg options: Pair<String, Any?>) = host.call("LegatoGuide", "start",
    mapOf("url" to server.url("/guide.xml").toString(), "databasePath" to catalogue.path, "providerId" to "prov",
      "now" to NOW, "accept" to listOf("one.uk", "two.uk")) + options)

  /** Lets the import run until its done event, and gives that event. */
  private fun done(id: Int = 0): Map<*, *> {
    repeat(400) {
      host.takeEvents().forEach { events += it.second as Map<*, *> }
      events.firstOrNull { it["type"] == "done" && it["id"] == id }?.let { return it }
      host.pass(25)
    }
    throw AssertionError("no done event: $events")
  }

  private fun result(done: Map<*, *>) = done["result"] as Map<*, *>

  @Test
  fun startImportsTheGuideIntoTheCatalogue() {
    server.enqueue(MockResponse().setBody(Buffer().write(gzip(guide(
      programme("one.uk", "20250115110000 +0000", "20250115120000 +0000", "Morning News",
        "<desc>Headlines &amp; weather</desc><category>News</category><episode-num system=\"xmltv_ns\">1.4.</episode-num><new/>"),
      programme("one.uk", "20250115120000 +0000", "20250115133000 +0000", "Spider-Man"),
      // Tomorrow is past the soon window, so it goes through the spool.
      programme("one.uk", "20250116090000 +0000", "20250116100000 +0000", "Tomorrow"),
      programme("one.uk", "20250125120000 +0000", "20250125130000 +0000", "Past The Window"),
      programme("two.uk", "2025011513", "20250115140000 +0000", "Bad Start"),
      programme("two.uk", "20250115123000 +0000", null, "Open Ended"),
      programme("two.uk", "20250115140000 +0000", "20250115150000 +0000", "Quiz"),
    )))))
    start()
    val stats = result(done())
    assertEquals(true, stats["ok"])
    assertEquals(listOf(2, 5, 5, 1, 1), listOf("channels", "programmes", "written", "filtered", "invalid").map { stats[it] })
    assertEquals("open", events.first()["type"])
    assertEquals("done", events.last { it["type"] == "progress" }["phase"])
    assertEquals(5, count("SELECT count(*) FROM programmes"))
    assertEquals(1, count("SELECT count(*) FROM programmes WHERE title = 'Morning News' AND description = 'Headlines & weather' AND category = 'News' AND episode = 'S2 E5' AND is_new = 1"))
    // An open-ended programme runs until the next one on its channel.
    assertEquals(1736949600000, count("SELECT stop FROM programmes WHERE title = 'Open Ended'"))
    assertEquals(1, count("SELECT count(*) FROM programmes JOIN guides USING (gid) WHERE title = 'Tomorrow' AND guide_id = 'one.uk'"))
    assertEquals(1, count("SELECT count(*) FROM titles WHERE search_title = 'spiderman spider man'"))
  }

  @Test
  fun cancelStopsARunningImport() {
    val rows = (0 until 20_000).joinToString("") { k ->
      val start = "%04d".format(k % 1000 / 60 * 100 + k % 60)
      programme("one.uk", "20250115${start}00 +0000", null, "Show $k")
    }
    server.enqueue(MockResponse().setBody(guide(rows)).throttleBody(16_384, 100, TimeUnit.MILLISECONDS))
    start()
    host.pass(800)
    host.call("LegatoGuide", "cancel", 0)
    val stats = result(done())
    assertEquals(true, stats["cancelled"])
    assertEquals(false, stats["ok"])
    assertEquals("Guide ingest cancelled", stats["error"])
  }

  @Test
  fun failuresResolveAsFetchErrorsWithSecretsMasked() {
    server.enqueue(MockResponse().setResponseCode(404))
    start()
    assertEquals(mapOf("error" to "fetchError", "message" to "Server returned HTTP 404 for the guide"), result(done()))
    events.clear()
    // A source's own guide (sourceId set) says which status refused the login.
    server.enqueue(MockResponse().setResponseCode(401))
    start("sourceId" to "extra")
    assertEquals("Server returned HTTP 401 for the guide (login refused)", result(done())["message"])
    events.clear()
    start("url" to "http://tok123.invalid/guide.xml", "secrets" to listOf("tok123"))
    val message = result(done())["message"] as String
    assertTrue(message, message.startsWith("Guide request failed: ***.invalid"))
    events.clear()
    start("url" to "ftp://example.com/guide.xml", "sourceId" to "extra")
    assertEquals("A guide URL must start with http:// or https://", result(done())["message"])
    events.clear()
    start("databasePath" to File.createTempFile("outside", ".db").path)
    assertEquals("IllegalArgumentException: The catalogue isn't where expected", done()["error"])
  }

  @Test
  fun aNewRunReplacesTheRowsOfTheLastAndRemovesStaleOnes() {
    val news = programme("one.uk", "20250115110000 +0000", "20250115120000 +0000", "News")
    server.enqueue(MockResponse().setBody(guide(news, programme("one.uk", "20250115120000 +0000", "20250115130000 +0000", "Film"))))
    start()
    done()
    events.clear()
    server.enqueue(MockResponse().setBody(guide(news, programme("one.uk", "20250115123000 +0000", "20250115130000 +0000", "Late Film"))))
    start()
    assertEquals(1, result(done())["stale"])
    assertEquals(2, count("SELECT count(*) FROM programmes WHERE run = 2"))
    assertEquals(0, count("SELECT count(*) FROM programmes WHERE title = 'Film' OR run <> 2"))
    assertFalse(count("SELECT count(*) FROM programmes") > 2)
  }

  companion object {
    const val NOW = 1736942400000L // 2025-01-15 12:00 UTC
  }
}
