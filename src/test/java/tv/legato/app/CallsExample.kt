package tv.legato.app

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
 * `Module.function [JSON arguments]`, `wait N` (ms), `mount Module` (the module's view),
 * `# comment`. Prints each result or rejection and every event.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowSoundOutput::class, ShadowSoundDevice::class])
class CallsExample {
  @Test
  fun run() {
    VideoDevice.install()
    SoundDevice.install()
    val host = Host()
    for (raw in File(System.getProperty("calls")).readLines()) {
      val line = raw.trim()
      if (line.isEmpty() || line.startsWith("#")) continue
      println("> $line")
      if (line.startsWith("wait ")) {
        host.pass(line.removePrefix("wait ").trim().toLong())
      } else if (line.startsWith("mount ")) {
        println("= ${host.mount(line.removePrefix("mount ").trim()).javaClass.simpleName}")
      } else {
        val name = line.substringBefore(' ')
        val args = line.substringAfter(' ', "[]").let { JSONArray(it) }
        try {
          val result = host.call(name.substringBefore('.'), name.substringAfter('.'), *(plain(args) as List<Any?>).toTypedArray())
          println("= ${json(result)}")
        } catch (e: CodedException) {
          println("! ${e.code}: ${e.message}")
        }
      }
      host.takeEvents().forEach { (event, body) -> println("event $event ${json(body)}") }
    }
  }

  private fun plain(value: Any?): Any? = when (value) {
    JSONObject.NULL -> null
    is JSONArray -> List(value.length()) { plain(value.get(it)) }
    is JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
    else -> value
  }

  private fun json(value: Any?): String = JSONObject.wrap(tree(value)).toString()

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
