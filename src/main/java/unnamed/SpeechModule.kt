/*
 * Bridges Android speech recognition to JavaScript and reports progress as onVoice events tagged
 * with a session id. Every recognizer step is posted to a main-thread handler, so the fields below
 * are read and written on that thread alone. A listen call first ends any running session through
 * cleanupSession, then records the new id and resets the state. It then attaches a fresh
 * SpeechListener and starts the recognizer, adding a silence pipe fed by SpeechAudioFeed when the
 * device lacks a microphone. Stop, cancel, backgrounding and destroy all post a SpeechSessionTask,
 * with modes 0 to 3.
 */
package unnamed

import android.content.Intent
import android.content.pm.PackageManager
import android.media.AudioFormat
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.util.Log
import expo.modules.interfaces.permissions.PermissionsStatus
import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class SpeechModule : Module() {
    @JvmField
    var recognizer: SpeechRecognizer? = null
    /**
     * Holds the id of the current or last session; cleanupSession reports the end event under this
     * id.
     */
    @JvmField
    var session = 0
    /**
     * This is true from listen until cleanupSession, so one session sends at most one end event
     * from cleanupSession.
     */
    @JvmField
    var listening = false
    /**
     * Holds the read end of the silence pipe, set only on devices without a microphone so that
     * cleanupSession can close it.
     */
    @JvmField
    var audioPipe: ParcelFileDescriptor? = null
    @JvmField
    val handler = Handler(Looper.getMainLooper())
    @JvmField
    val state: SpeechState

    /**
     * Starts the state with the same values that listen restores at the start of each session.
     */
    init {
        val initial = SpeechState()
        initial.lastRmsTime = Long.MIN_VALUE
        initial.lastRms = Float.NaN
        state = initial
    }

    override fun definition() = ModuleDefinition {
        Name("LegatoVoice")
        Events("onVoice")

        Function("available") {
            val context = appContext.reactContext
            context != null && SpeechRecognizer.isRecognitionAvailable(context)
        }

        AsyncFunction("permission") { promise: Promise ->
            requestPermission(this@SpeechModule, promise)
        }

        // The recognizer is used on the main thread only, so every call posts its work there.
        Function("listen") { id: Int ->
            handler.post {
                // This runs first so the old session's end event goes out under its own id before
                // session is overwritten.
                cleanupSession()
                // With no React context the post stops here after cleanup, leaving listening
                // false.
                val context = appContext.reactContext ?: return@post
                session = id
                listening = true
                state.lastRmsTime = Long.MIN_VALUE
                state.lastRms = Float.NaN
                // An existing recognizer is reused; only its listener is replaced for each
                // session.
                val speech = recognizer ?: SpeechRecognizer.createSpeechRecognizer(context).also { recognizer = it }
                speech.setRecognitionListener(SpeechListener(this@SpeechModule, id))
                val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                    .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
                    .putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true)
                if (!context.packageManager.hasSystemFeature(PackageManager.FEATURE_MICROPHONE)) {
                    // Without a microphone the recognizer reads the pipe, fed one second of silence
                    // at the rate SpeechAudioFeed writes: 16 kHz, 16-bit mono.
                    val pipe = ParcelFileDescriptor.createPipe()
                    // The recognizer reads from pipe[0], which the module keeps, while pipe[1]
                    // goes to the feed thread.
                    audioPipe = pipe[0]
                    intent.putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE, pipe[0])
                        .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_ENCODING, AudioFormat.ENCODING_PCM_16BIT)
                        .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_SAMPLING_RATE, 16000)
                        .putExtra(RecognizerIntent.EXTRA_AUDIO_SOURCE_CHANNEL_COUNT, 1)
                    // 32000 bytes is 16000 samples of 2 bytes each in one channel.
                    Thread(SpeechAudioFeed(pipe[1], ByteArray(32000))).start()
                }
                Log.i("LegatoVoice", "listen session=$id t=${SystemClock.elapsedRealtime()}")
                speech.startListening(intent)
            }
            // Returning Unit keeps the Boolean result of post from being handed back to
            // JavaScript.
            Unit
        }

        Function("stop") {
            handler.post(SpeechSessionTask(this@SpeechModule, 0))
        }

        Function("cancel") {
            handler.post(SpeechSessionTask(this@SpeechModule, 1))
        }

        // Leaving the foreground and destroying the module both go through SpeechSessionTask,
        // with different modes.
        OnActivityEntersBackground {
            handler.post(SpeechSessionTask(this@SpeechModule, 2))
        }

        OnDestroy {
            handler.post(SpeechSessionTask(this@SpeechModule, 3))
        }
    }

    fun cleanupSession() {
        if (listening) {
            listening = false
            Log.i("LegatoVoice", "cancel session=$session t=${SystemClock.elapsedRealtime()}")
            // runCatching stops a failing cancel from skipping the end event and the pipe close
            // that follow.
            runCatching { recognizer?.cancel() }
            sendEvent(session, "end")
        }
        // The pipe is closed even when no session is listening, and any close error is dropped so
        // audioPipe is still cleared.
        val pipe = audioPipe
        if (pipe != null) {
            try {
                pipe.close()
            } catch (ignored: Throwable) {
            }
        }
        audioPipe = null
    }

    /**
     * Every event carries session and type; extra pairs are spread into the same map, so a pair
     * keyed session or type would replace them.
     */
    fun sendEvent(session: Int, type: String, vararg items: Pair<String, Any?>) {
        sendEvent("onVoice", mapOf("session" to session, "type" to type, *items))
    }

    companion object {
        @JvmStatic
        fun requestPermission(module: SpeechModule, promise: Promise) {
            val permissions = module.appContext.permissions
            // With no permissions service, the result is denied without asking the user.
            if (permissions == null) {
                promise.resolve("denied")
                return
            }
            if (permissions.hasGrantedPermissions("android.permission.RECORD_AUDIO")) {
                promise.resolve("granted")
                return
            }
            // Resolves granted only when the RECORD_AUDIO entry is GRANTED; a missing entry counts
            // as denied.
            permissions.askForPermissions({ result ->
                promise.resolve(if (result["android.permission.RECORD_AUDIO"]?.status == PermissionsStatus.GRANTED) "granted" else "denied")
            }, "android.permission.RECORD_AUDIO")
        }
    }
}
