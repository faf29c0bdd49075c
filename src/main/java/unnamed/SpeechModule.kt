package unnamed

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.os.Trace
import android.provider.Settings
import android.speech.SpeechRecognizer
import android.util.Log
import java.util.LinkedHashMap
import kotlin.reflect.typeOf

/**
 * Registers the "LegatoVoice" module and emits everything through the single "onVoice" event,
 * tagged with a session number and a type.
 */
class SpeechModule : ModuleBase() {
    @JvmField
    var recognizer: SpeechRecognizer? = null
    @JvmField
    var session = 0
    @JvmField
    var listening = false
    @JvmField
    var audioPipe: ParcelFileDescriptor? = null
    @JvmField
    val handler = Handler(Looper.getMainLooper())
    @JvmField
    val state: SpeechState

    /**
     * Sentinels: MIN_VALUE sorts before any real timestamp, and NaN compares unequal to every
     * float, including itself.
     */
    init {
        val initial = SpeechState()
        initial.lastRmsTime = Long.MIN_VALUE
        initial.lastRms = Float.NaN
        state = initial
    }

    override fun buildDefinition(): ModuleDefinition {
        ModuleTracing.beginSection(".ModuleDefinition", "[ExpoModulesCore] ", SpeechModule::class.java)
        try {
            val builder = ModuleDefinitionBuilder(this, false)
            val syncFunctions = builder.syncFunctions
            val eventListeners = builder.eventListeners
            builder.name = "LegatoVoice"
            // sendEvent dispatches under this name, so the two strings must stay identical.
            builder.events("onVoice")

            // "stop" and "cancel" look up this same Any key, so after the first build all three
            // functions share one ReturnType.
            var availableReturnType = ReturnTypeCache.types[Any::class.java] as ReturnType?
            if (availableReturnType == null) {
                val converter = ConverterRegistry.find(Any::class.java) ?: ConverterRegistry.create(Any::class.java, null)
                availableReturnType = ReturnType(converter)
                ReturnTypeCache.types[Any::class.java] = availableReturnType
            }
            syncFunctions["available"] = SyncFunctionDefinition("available", arrayOf<ArgumentType>(), availableReturnType, VoiceFunctionBody(this, 2))

            // A promise-only function takes no converted arguments
            val isPromise = ModulePromise::class.java.equals(ModulePromise::class.java)
            val permissionFunction: AsyncFunctionDefinition
            if (isPromise) {
                permissionFunction = AsyncFunctionDefinition("permission", arrayOf<ArgumentType>(), PromiseFunctionBody(this, 5), 0)
            } else {
                val promiseType = ArgumentTypeCache.types[Pair(ModulePromise::class, false)] as ArgumentType?
                    ?: ArgumentType(
                        null,
                        runCatching { LazyType(TypeResolver.resolve(TypeDescriptors.of(ModulePromise::class.java, false, null)), VoiceKTypeProviders.permissionPromiseType) }.getOrNull()
                            ?: LazyTypeFactory.fromKType(typeOf<ModulePromise>())
                    )
                val permissionArgs = arrayOf(promiseType)
                val body = VoiceFunctionBody(this, 0)
                permissionFunction = if (Unit::class.java.equals(Int::class.java)) {
                    TypedAsyncFunctionDefinition("permission", permissionArgs, body, false, 3)
                } else if (Unit::class.java.equals(Boolean::class.java)) {
                    TypedAsyncFunctionDefinition("permission", permissionArgs, body, false, 0)
                } else if (Unit::class.java.equals(Double::class.java)) {
                    TypedAsyncFunctionDefinition("permission", permissionArgs, body, false, 1)
                } else if (Unit::class.java.equals(Float::class.java)) {
                    TypedAsyncFunctionDefinition("permission", permissionArgs, body, false, 2)
                } else if (Unit::class.java.equals(String::class.java)) {
                    TypedAsyncFunctionDefinition("permission", permissionArgs, body, false, 4)
                } else {
                    AsyncFunctionDefinition("permission", permissionArgs, body, 1)
                }
            }
            builder.asyncFunctions["permission"] = permissionFunction

            val sessionType = ArgumentTypeCache.types[Pair(Int::class, false)] as ArgumentType?
                ?: ArgumentType(
                    null,
                    runCatching { LazyType(TypeResolver.resolve(TypeDescriptors.intType), VoiceKTypeProviders.listenSessionType) }.getOrNull()
                        ?: LazyTypeFactory.fromKType(typeOf<Int>())
                )
            val listenArgs = arrayOf(sessionType)
            var unitReturnType = ReturnTypeCache.types[Unit::class.java] as ReturnType?
            if (unitReturnType == null) {
                val converter = ConverterRegistry.find(Unit::class.java) ?: ConverterRegistry.create(Unit::class.java, null)
                unitReturnType = ReturnType(converter)
                ReturnTypeCache.types[Unit::class.java] = unitReturnType
            }
            syncFunctions["listen"] = SyncFunctionDefinition("listen", listenArgs, unitReturnType, VoiceFunctionBody(this, 1))

            var stopReturnType = ReturnTypeCache.types[Any::class.java] as ReturnType?
            if (stopReturnType == null) {
                val converter = ConverterRegistry.find(Any::class.java) ?: ConverterRegistry.create(Any::class.java, null)
                stopReturnType = ReturnType(converter)
                ReturnTypeCache.types[Any::class.java] = stopReturnType
            }
            syncFunctions["stop"] = SyncFunctionDefinition("stop", arrayOf<ArgumentType>(), stopReturnType, VoiceFunctionBody(this, 3))

            var cancelReturnType = ReturnTypeCache.types[Any::class.java] as ReturnType?
            if (cancelReturnType == null) {
                val converter = ConverterRegistry.find(Any::class.java) ?: ConverterRegistry.create(Any::class.java, null)
                cancelReturnType = ReturnType(converter)
                ReturnTypeCache.types[Any::class.java] = cancelReturnType
            }
            syncFunctions["cancel"] = SyncFunctionDefinition("cancel", arrayOf<ArgumentType>(), cancelReturnType, VoiceFunctionBody(this, 4))

            val backgroundEvent = LifecycleEvent.ACTIVITY_ENTERS_BACKGROUND
            // Leaving the foreground and destroying the module both go through
            // VoiceModuleCallback, with different selectors.
            eventListeners[backgroundEvent] = LifecycleListener(backgroundEvent, VoiceModuleCallback(this, 0))
            val destroyEvent = LifecycleEvent.MODULE_DESTROY
            eventListeners[destroyEvent] = LifecycleListener(destroyEvent, VoiceModuleCallback(this, 1))
            return builder.build()
        } finally {
            Trace.endSection()
        }
    }

    /**
     * Can be called repeatedly. Only an active session is cancelled and gets an "end" event, while
     * the pipe is closed and cleared every time.
     */
    fun cleanupSession() {
        if (listening) {
            // The flag is cleared before cancelling, so a nested call made during cancel sees
            // false and sends no second "end" event.
            listening = false
            Log.i("LegatoVoice", "cancel session=$session t=${SystemClock.elapsedRealtime()}")
            // Failures from cancel are swallowed so the "end" event and pipe cleanup still happen.
            runCatching { recognizer?.cancel() }
            sendEvent(session, "end")
        }
        val pipe = audioPipe
        if (pipe != null) {
            try {
                pipe.close()
            } catch (ignored: Throwable) {
            }
        }
        // Cleared even when close threw, so a broken pipe is never closed twice.
        audioPipe = null
    }

    /**
     * Later pairs win in mapOf. An item ("type", "x") after the fixed keys replaces the given
     * type, and ("session", 9) replaces the session.
     */
    fun sendEvent(session: Int, type: String, vararg items: Pair<String, Any?>) {
        dispatchEvent("onVoice", mapOf("session" to session, "type" to type, *items))
    }

    companion object {
        /**
         * Resolves "denied" when no permissions service is available and "granted" when access is
         * already held. Otherwise it starts a request, and the result handler settles the promise.
         */
        @JvmStatic
        fun requestPermission(module: SpeechModule, promise: ModulePromise) {
            val appContext = module.requireAppContext()
            var service: Any? = null
            try {
                // Any lookup failure counts as a missing service and leads to "denied".
                service = appContext.legacyRegistry.modules.get(PermissionsService::class.java)
            } catch (e: Exception) {
            }
            val permissions = service as PermissionsService?
            if (permissions == null) {
                promise.resolve("denied")
                return
            }
            val context: Context = permissions.context
            val permission = arrayOf("android.permission.RECORD_AUDIO")[0]
            val granted: Boolean
            if (permission == "android.permission.WRITE_SETTINGS") {
                granted = Settings.System.canWrite(context.applicationContext)
            } else {
                val holder = permissions.activityHolder
                val currentActivity = if (holder != null) holder.reactContext.currentActivity else null
                // Checks against the current activity when it can handle permissions, and falls
                // back to the application context otherwise.
                val status = if (currentActivity is PermissionAwareActivity) {
                    PermissionCompat.check(currentActivity, permission)
                } else {
                    PermissionCompat.check(context, permission)
                }
                // A status of 0 is PackageManager.PERMISSION_GRANTED.
                granted = status == 0
            }
            if (granted) {
                promise.resolve("granted")
                return
            }
            val resultHandler = PermissionResultHandler(promise)
            val requested = arrayOf("android.permission.RECORD_AUDIO")
            if ("android.permission.WRITE_SETTINGS" in requested) {
                // Write-settings access is granted through a system screen, the rest through the regular request
                val list = requested.toMutableList()
                list.remove("android.permission.WRITE_SETTINGS")
                val remaining = list.toTypedArray()
                val callback = PermissionCallback(permissions, resultHandler)
                if (!Settings.System.canWrite(context.applicationContext)) {
                    // Only one write-settings request may be pending at a time. A second one is
                    // reported and returns here.
                    if (permissions.pendingCallback != null) {
                        ErrorReporter.fail("Another permissions request is in progress. Await the old request and then try again.")
                        return
                    }
                    // The callback and the remaining permissions are saved on the service before
                    // the settings screen opens.
                    permissions.pendingCallback = callback
                    permissions.pendingPermissions = remaining
                    permissions.markRequested(arrayOf("android.permission.WRITE_SETTINGS"))
                    val intent = Intent("android.settings.action.MANAGE_WRITE_SETTINGS")
                    intent.data = Uri.parse("package:" + context.packageName)
                    intent.addFlags(268435456)
                    // Set before startActivity so the flag is already true when the settings
                    // screen takes over.
                    permissions.awaitingWriteSettings = true
                    context.startActivity(intent)
                } else if (remaining.isEmpty()) {
                    // With write access already held and nothing left to request, the callback
                    // receives an empty result map.
                    callback.onResult(LinkedHashMap())
                } else {
                    permissions.requestPermissions(remaining, PermissionCallback(callback, permissions))
                }
            } else {
                permissions.requestPermissions(requested, PermissionCallback(resultHandler, permissions))
            }
        }
    }
}
