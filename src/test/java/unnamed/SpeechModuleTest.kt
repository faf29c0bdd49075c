/*
 * Drives LegatoVoice speech sessions through Robolectric's shadow speech recognizer and checks the
 * onVoice events that reach JavaScript. Every event carries the session number given to listen,
 * plus a type and its fields; voice builds such events for comparison. Tests fire recognizer
 * callbacks by hand and then compare the queued events. They cover the normal flow, errors and
 * replaced sessions, stop versus cancel, lifecycle teardown, the audio pipe used without a
 * microphone, and the permission prompt.
 */
package unnamed

import android.Manifest
import android.os.Bundle
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowSystemClock
import tv.legato.app.Host
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class SpeechModuleTest {
  private val host = Host()

  /**
   * Shadow of the recognizer created last; tests fire callbacks on it as the platform would.
   */
  private fun recognizer() = shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer())

  private fun results(vararg texts: String) =
    Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(*texts)) }

  private fun voice(session: Int, type: String, vararg items: Pair<String, Any?>) =
    "LegatoVoice.onVoice" to mapOf("session" to session, "type" to type, *items)

  private fun listen(session: Int) {
    host.call("LegatoVoice", "listen", session)
  }

  @Test
  fun aSessionSendsReadyPartialLevelsFinalAndEnd() {
    host.takeEvents()
    listen(1)
    val r = recognizer()
    r.triggerOnReadyForSpeech(Bundle())
    // The first candidate that is not blank, trimmed.
    r.triggerOnPartialResults(results("  ", " turn on "))
    r.triggerOnRmsChanged(40f)
    // Under 100 ms after the last level: dropped.
    r.triggerOnRmsChanged(45f)
    ShadowSystemClock.advanceBy(Duration.ofMillis(100))
    // 41.26 is 100 ms after the last sent level and 1.26 dB above it, so it is sent, rounded to
    // 41.3.
    r.triggerOnRmsChanged(41.26f)
    ShadowSystemClock.advanceBy(Duration.ofMillis(100))
    // Under 1 dB from the last level: dropped.
    r.triggerOnRmsChanged(42.1f)
    r.triggerOnResults(results("turn on the news"))
    // The session has ended.
    r.triggerOnPartialResults(results("late"))
    assertEquals(
      listOf(
        voice(1, "ready"), voice(1, "partial", "text" to "turn on"), voice(1, "level", "db" to 40.0),
        voice(1, "level", "db" to 41.3f.toDouble()), voice(1, "final", "text" to "turn on the news"), voice(1, "end")
      ),
      host.takeEvents()
    )
  }

  @Test
  fun errorsEndTheSessionAndANewListenEndsTheOldOne() {
    listen(1)
    host.takeEvents()
    // Starting session 2 first ends session 1, which is the voice(1, "end") expected below.
    listen(2)
    recognizer().triggerOnError(SpeechRecognizer.ERROR_NETWORK)
    // Results after an error belong to a session that has ended, so they add nothing.
    recognizer().triggerOnResults(results("late"))
    listen(3)
    // A result that is only blank gives a noMatch error instead of a final.
    recognizer().triggerOnResults(results(" "))
    assertEquals(
      listOf(
        voice(1, "end"), voice(2, "error", "kind" to "network"), voice(2, "end"),
        voice(3, "error", "kind" to "noMatch"), voice(3, "end")
      ),
      host.takeEvents()
    )
  }

  @Test
  fun stopWaitsForTheResultAndCancelEndsAtOnce() {
    listen(1)
    host.takeEvents()
    host.call("LegatoVoice", "stop")
    // stop alone sends nothing; the final and end events follow the result.
    assertEquals(emptyList<Any>(), host.takeEvents())
    recognizer().triggerOnResults(results("news"))
    listen(2)
    host.call("LegatoVoice", "cancel")
    // The second cancel finds no session and adds no second end event.
    host.call("LegatoVoice", "cancel")
    assertEquals(listOf(voice(1, "final", "text" to "news"), voice(1, "end"), voice(2, "end")), host.takeEvents())
  }

  @Test
  fun goingToTheBackgroundCancelsAndDestroyTearsDown() {
    listen(1)
    host.takeEvents()
    host.activity.pause()
    // The pause reaches the module through the main looper, so the looper is idled before
    // checking.
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(listOf(voice(1, "end")), host.takeEvents())
    host.activity.resume()
    listen(2)
    host.expo.onDestroy()
    shadowOf(Looper.getMainLooper()).idle()
    assertEquals(listOf(voice(2, "end")), host.takeEvents())
    assertTrue(recognizer().isDestroyed)
  }

  @Test
  fun withoutAMicrophoneTheRecognizerHearsThePipe() {
    listen(1)
    val pipe = recognizer().lastRecognizerIntent.getParcelableExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE, ParcelFileDescriptor::class.java)!!
    // Robolectric's pipe is a file, so read what has arrived until the feed has written it all.
    val input = ParcelFileDescriptor.AutoCloseInputStream(pipe)
    var heard = 0
    val end = System.currentTimeMillis() + 10_000
    // The loop reads every 50 ms until 32,000 bytes have come or ten seconds pass, so a short feed
    // fails the assertion instead of hanging.
    while (heard < 32_000 && System.currentTimeMillis() < end) {
      heard += input.readBytes().size
      Thread.sleep(50)
    }
    assertEquals(32_000, heard)
  }

  @Test
  fun permissionIsAskedForUnlessHeld() {
    val promise = host.start("LegatoVoice", "permission")
    // Denies the pending permission request and returns it, so its requested permissions can be
    // checked.
    val request = host.answerPermissions(false)!!
    assertEquals(listOf(Manifest.permission.RECORD_AUDIO), request.requestedPermissions.toList())
    assertEquals("denied", promise.value)
    shadowOf(host.app).grantPermissions(Manifest.permission.RECORD_AUDIO)
    // Once the permission is held, the call returns granted without raising a request.
    assertEquals("granted", host.call("LegatoVoice", "permission"))
  }
}
