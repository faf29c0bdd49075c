/*
 * Drives the LegatoGuide module through a Host against a MockWebServer and checks each import by
 * its events and by the SQLite catalogue it writes. Each test queues guide responses, calls start
 * with default options merged with its own, and waits with event for a done event whose result map
 * holds the run's statistics or error. Before each test the catalogue file is created with the
 * schema. It is queried through fresh ExpoSqlite connections, so checks see what the run wrote.
 */
package unnamed

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.junit.After
import org.junit.Assert.assertEquals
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
  /**
   * The catalogue sits in the parent of the app's files directory. A path elsewhere is refused, as
   * the failure test shows.
   */
  private val catalogue = File(host.app.filesDir.parentFile, "catalogue.db")
  /**
   * Every event seen so far, across calls to event. Tests clear it between runs so an earlier done
   * isn't matched again.
   */
  private val events = mutableListOf<Map<*, *>>()

  @Before
  fun createCatalogue() {
    catalogue.createNewFile()
    // The schema is read from a path relative to the working directory.
    db { ExpoSqlite.exec(it.handle, File("../src/main/sql/catalogue.sql").readText()) }
  }

  @After
  fun stop() = server.shutdown()

  private fun <T> db(block: (ExpoSqlite) -> T): T {
    // Fails the test, rather than skipping it, when ExpoSqlite reports itself unavailable.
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

  /**
   * Adding options to the map replaces any default with the same key, so a test can override url,
   * databasePath or accept. now is fixed at NOW, so which programmes are past or too far ahead
   * doesn't depend on the clock.
   */
  private fun start(vararg options: Pair<String, Any?>) = host.call("LegatoGuide", "start",
    mapOf("url" to server.url("/guide.xml").toString(), "databasePath" to catalogue.path, "providerId" to "prov",
      "now" to NOW, "accept" to listOf("one.uk", "two.uk")) + options)

  private fun done(id: Int = 0) = event("done", id)

  private fun result(done: Map<*, *>) = done["result"] as Map<*, *>

  /** Lets the imports run until the event of that type and id comes, and gives it. */
  private fun event(type: String, id: Int = 0): Map<*, *> {
    // Up to 400 rounds of pass(25). The first matching event wins, which is why stale events must
    // be cleared.
    repeat(400) {
      host.takeEvents().forEach { events += it.second as Map<*, *> }
      events.firstOrNull { it["type"] == type && it["id"] == id }?.let { return it }
      host.pass(25)
    }
    throw AssertionError("no $type event: $events")
  }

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
    // Of the seven programmes, Bad Start has a truncated start and is invalid, and Past The Window
    // lies beyond the window and is filtered. The other five are written.
    assertEquals(listOf(2, 5, 5, 1, 1), listOf("channels", "programmes", "written", "filtered", "invalid").map { stats[it] })
    assertEquals("open", events.first()["type"])
    assertEquals("done", events.last { it["type"] == "progress" }["phase"])
    assertEquals(5, count("SELECT count(*) FROM programmes"))
    // The xmltv_ns episode number counts from zero, so 1.4. becomes S2 E5; the &amp; entity is
    // stored as &.
    assertEquals(1, count("SELECT count(*) FROM programmes WHERE title = 'Morning News' AND description = 'Headlines & weather' AND category = 'News' AND episode = 'S2 E5' AND is_new = 1"))
    // An open-ended programme runs until the next one on its channel.
    assertEquals(1736949600000, count("SELECT stop FROM programmes WHERE title = 'Open Ended'"))
    // A provider's own guide stores the bare channel id as guide_id.
    assertEquals(1, count("SELECT count(*) FROM programmes JOIN guides USING (gid) WHERE title = 'Tomorrow' AND guide_id = 'one.uk'"))
    // The search form is lowercased and keeps both the joined and the hyphen-split spellings.
    assertEquals(1, count("SELECT count(*) FROM titles WHERE search_title = 'spiderman spider man'"))
  }

  @Test
  fun cancelStopsARunningImport() {
    // Start times are HHMM built from k, with k % 1000 / 60 as the hour and k % 60 as the minute,
    // so k = 1234 gives 0334.
    val rows = (0 until 20_000).joinToString("") { k ->
      val start = "%04d".format(k % 1000 / 60 * 100 + k % 60)
      programme("one.uk", "20250115${start}00 +0000", null, "Show $k")
    }
    // 16 KiB every 100 ms keeps the body arriving long enough for the cancel to land mid-import.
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
    // The .invalid host can't resolve, so the request fails with a message naming it, and the
    // secret tok123 inside the name is masked as ***.
    start("url" to "http://tok123.invalid/guide.xml", "secrets" to listOf("tok123"))
    val message = result(done())["message"] as String
    assertTrue(message, message.startsWith("Guide request failed: ***.invalid"))
    events.clear()
    start("url" to "ftp://example.com/guide.xml", "sourceId" to "extra")
    assertEquals("A guide URL must start with http:// or https://", result(done())["message"])
    events.clear()
    start("databasePath" to File.createTempFile("outside", ".db").path)
    // A refused catalogue path fails before any fetch, so the error sits on the done event itself,
    // not in a result map.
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
    // Film from the first run has no match in the second, so it is the one stale row; News is
    // written again under run 2.
    assertEquals(1, result(done())["stale"])
    assertEquals(2, count("SELECT count(*) FROM programmes WHERE run = 2"))
    assertEquals(0, count("SELECT count(*) FROM programmes WHERE title = 'Film' OR run <> 2"))
  }

  private fun guides(query: String) = count("SELECT count(*) FROM programmes JOIN guides USING (gid) WHERE $query")

  @Test
  fun planFiltersASourceByTheChannelsJavaScriptChose() {
    server.enqueue(MockResponse().setBody(guide(
      programme("one.uk", "20250115110000 +0000", "20250115120000 +0000", "News"),
      programme("two.uk", "20250115110000 +0000", "20250115120000 +0000", "Sport"),
    )))
    // With accept null, the run announces its channels and waits for plan before writing.
    start("accept" to null)
    val channels = event("channels")["channels"] as List<*>
    assertEquals(listOf("one.uk", "two.uk"), channels.map { (it as Map<*, *>)["id"] })
    host.call("LegatoGuide", "plan", 0, listOf("two.uk"))
    assertEquals(1, result(done())["filtered"])
    // one.uk wasn't planned, so its programme is the one filtered.
    assertEquals(listOf(0L, 1L), listOf("guide_id = 'one.uk'", "guide_id = 'two.uk'").map { guides(it) })
  }

  @Test
  fun aGroupHandsThePlanOnToTheSourceAfterIt() {
    val own = guide(
      programme("one.uk", "20250115110000 +0000", "20250115120000 +0000", "News"),
      programme("two.uk", "20250115110000 +0000", "20250115120000 +0000", "Sport"),
    )
    val extra = guide(
      programme("one.uk", "20250115110000 +0000", "20250115120000 +0000", "Extra News"),
      programme("three.uk", "20250115110000 +0000", "20250115120000 +0000", "Cartoons"),
    ).replace("<channel id=\"two.uk\">", "<channel id=\"three.uk\">")
    server.dispatcher = object : Dispatcher() {
      override fun dispatch(request: RecordedRequest) = MockResponse().setBody(if (request.path == "/own.xml") own else extra)
    }
    // Both runs share the group prov, order ranks them 0 and 1, and only the first is given a
    // plan.
    val group = arrayOf("accept" to null, "group" to "prov")
    start("" to 1, "url" to server.url("/own.xml").toString(), "order" to 0, *group)
    start("" to 2, "url" to server.url("/extra.xml").toString(), "order" to 1, "sourceId" to "extra", *group)
    event("channels", 1)
    host.call("LegatoGuide", "plan", 1, listOf("one.uk", "three.uk"))
    done(1)
    // settled acknowledges each done. Once both are acknowledged, the module's groups are empty,
    // as the last assert checks.
    host.call("LegatoGuide", "settled", 1)
    done(2)
    host.call("LegatoGuide", "settled", 2)
    // The first wrote the planned channel it had; the second only what the first lacked.
    assertEquals(listOf(1L, 0L, 0L, 1L), listOf("guide_id = 'one.uk'", "guide_id = 'two.uk'",
      "guide_id = 'extra' || char(1) || 'one.uk'", "guide_id = 'extra' || char(1) || 'three.uk'").map { guides(it) })
    assertTrue((host.expo.modules.getValue("LegatoGuide").first as GuideModule).groups.isEmpty())
  }

  @Test
  fun aGuideThatStopsArrivingEndsWithTheStallError() {
    // 2000 open-ended programmes. Half the body comes at once and the rest 3 s later, well past
    // the 500 ms stallMs.
    val body = guide(*Array(2000) { k -> programme("one.uk", "20250115%02d%02d00 +0000".format(k / 60 % 24, k % 60), null, "Show $k") })
    server.enqueue(MockResponse().setBody(body).throttleBody(body.length / 2L, 3, TimeUnit.SECONDS))
    start("stallMs" to 500)
    val stats = result(done())
    assertEquals("The guide stopped arriving", stats["error"])
    assertEquals(false, stats["ok"])
    assertTrue(events.any { it["type"] == "status" && it["status"] == "stalled" })
  }

  @Test
  fun idleTimeoutBoundsTheWaitForTheResponse() {
    server.enqueue(MockResponse().setBody(guide()).setHeadersDelay(2, TimeUnit.SECONDS))
    start("stallMs" to 2000, "idleTimeoutMs" to 300)
    // The headers take 2 s, longer than idleTimeoutMs 300 but inside stallMs 2000. So the idle
    // timeout ends the wait and is reported as a fetch error.
    assertEquals(mapOf("error" to "fetchError", "message" to "The guide stopped arriving"), result(done()))
  }

  companion object {
    /**
     * Epoch milliseconds, on the same scale as the stop column checked in the first test.
     */
    const val NOW = 1736942400000L // 2025-01-15 12:00 UTC
  }
}
