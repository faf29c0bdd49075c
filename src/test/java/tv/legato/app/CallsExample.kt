/*
 * Replays a script of native-module calls against the app started under Robolectric and prints a
 * transcript of what happens. Each script line goes to Host for waits, permission answers, view
 * mounts and module calls, to DisplayDevice for subtitle state, or to the sqlite3 shell. After
 * every line, the async calls whose promises have settled are printed and dropped, and the events
 * gathered since are drained. VideoDevice and SoundDevice are installed before Host starts the
 * app, and DisplayDevice after it, because it hooks the started activity.
 */
package tv.legato.app

import expo.modules.kotlin.PromiseImpl
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * The example: starts the app and reads calls from the file named by -Dcalls, one a line:
 * `Module.function [JSON arguments]`, `async Module.function [...]` (goes on without awaiting
 * it), `Module.constant` (a constant of the module, read as a property), `wait N` (ms),
 * `permissions grant`/`permissions deny` (the user's answer to the permission request in flight),
 * `mount Module` (the module's view), `subtitles` (what the subtitle views show), `sqlite3 FILE
 * SQL` (the JavaScript's own reads and writes of a database, through the sqlite3 shell), `# comment`; `$DATA` stands for the app's data folder. Prints each result or
 * rejection, every event and the shell's output.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowSoundOutput::class, ShadowSoundDevice::class])
class CallsExample {
  @Test
  fun run() {
    VideoDevice.install()
    SoundDevice.install()
    val host = Host()
    val pending = mutableListOf<Pair<String, PromiseImpl>>()
    // The parent of filesDir is the app's data folder, so `$DATA/files` in a script names filesDir
    // itself.
    val data = host.app.filesDir.parentFile!!.path
    DisplayDevice.install(host.activity.get())
    for (raw in File(System.getProperty("calls")).readLines()) {
      // The substitution comes before the blank and comment checks, so it applies to every kind of
      // line, including sqlite3 file paths and JSON arguments.
      val line = raw.trim().replace("\$DATA", data)
      if (line.isEmpty() || line.startsWith("#")) continue
      println("> $line")
      if (line.startsWith("wait ")) {
        host.pass(line.removePrefix("wait ").trim().toLong())
      } else if (line.startsWith("sqlite3 ")) {
        val args = line.removePrefix("sqlite3 ")
        // The first word after sqlite3 is the database file, and the rest goes as a single SQL
        // argument; stderr is merged so shell errors land in the transcript.
        val shell = ProcessBuilder("sqlite3", "-header", args.substringBefore(' '), args.substringAfter(' ')).redirectErrorStream(true).start()
        // The output is read to its end before waitFor, so a long result can't fill the pipe and
        // stall the shell.
        print(shell.inputStream.bufferedReader().readText())
        shell.waitFor()
      } else if (line == "subtitles") {
        println("= ${json(DisplayDevice.subtitles(host.activity.get()))}")
      } else if (line == "permissions grant" || line == "permissions deny") {
        // answerPermissions gives null when no new request turned up within its own wait.
        if (host.answerPermissions(line == "permissions grant") == null) println("! no permission request")
      } else if (line.startsWith("mount ")) {
        println("= ${host.mount(line.removePrefix("mount ").trim()).javaClass.simpleName}")
      } else {
        // For an async line this drops the prefix, so comparing call with line below tells the two
        // kinds apart.
        val call = line.removePrefix("async ")
        val name = call.substringBefore(' ')
        // A line with no space gets an empty argument list; e.g. `Player.seek [1500, {"exact":
        // true}]` gives module Player, function seek and the arguments 1500 and a map
        // {exact=true}.
        val args = (plain(JSONArray(call.substringAfter(' ', "[]"))) as List<Any?>).toTypedArray()
        if (call != line) {
          // Kept under the call's text so the result can be labelled once the promise settles.
          pending += call to host.start(name.substringBefore('.'), name.substringAfter('.'), *args)
        } else try {
          val result = host.call(name.substringBefore('.'), name.substringAfter('.'), *args)
          println("= ${json(result)}")
        } catch (e: CodedException) {
          // A name that is no function of the module may be one of its constants, which JavaScript
          // reads as a property of the module.
          val constants = if (e.code == "ERR_FUNCTION_NOT_FOUND") host.expo.constants(name.substringBefore('.')) else emptyMap()
          // Constants are looked up only for ERR_FUNCTION_NOT_FOUND; any other code, or a name
          // missing from the constants, prints the original error.
          println(if (name.substringAfter('.') in constants) "= ${json(constants[name.substringAfter('.')])}" else "! ${e.code}: ${e.message}")
        }
      }
      // Filtering first gives a copy, so removing from pending inside the loop is allowed; a later
      // `wait` line is what lets slow promises come due here.
      for ((call, promise) in pending.filter { it.second.settled }) {
        println("< $call")
        println(promise.code?.let { "! $it: ${promise.message}" } ?: "= ${json(promise.value)}")
        pending.remove(call to promise)
      }
      // Events are printed after the call's own result, in the order the listeners received them.
      host.takeEvents().forEach { (event, body) -> println("event $event ${json(body)}") }
    }
  }

  /**
   * Converts parsed JSON into Kotlin values recursively, so JSONObject.NULL becomes null at any
   * depth.
   */
  private fun plain(value: Any?): Any? = when (value) {
    JSONObject.NULL -> null
    is JSONArray -> List(value.length()) { plain(value.get(it)) }
    is JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
    else -> value
  }

  /**
   * A top-level string is quoted explicitly, because wrapping a String and calling toString would
   * give it bare.
   */
  private fun json(value: Any?): String = tree(value).let { if (it is String) JSONObject.quote(it) else JSONObject.wrap(it).toString() }

  private fun tree(value: Any?): Any? = when (value) {
    null -> JSONObject.NULL
    is ByteArray -> JSONArray(value.map { it.toInt() and 0xff })
    is Map<*, *> -> JSONObject(value.entries.associate { it.key.toString() to tree(it.value) })
    is Iterable<*> -> JSONArray(value.map { tree(it) })
    is Array<*> -> JSONArray(value.map { tree(it) })
    is Record -> JSONObject(value.javaClass.declaredFields.filter { it.isAnnotationPresent(Field::class.java) }
      .associate { it.isAccessible = true; it.name to tree(it.get(value)) })
    else -> value
  }
}
