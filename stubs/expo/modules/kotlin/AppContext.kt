// Stand-in for expo-modules-core's AppContext: it creates the registered modules, runs their
// functions by name with JavaScript-like arguments, and hands their events to the host.
package expo.modules.kotlin

import android.app.Activity
import android.content.Context
import com.facebook.react.bridge.LifecycleEventListener
import com.facebook.react.bridge.ReactApplicationContext
import expo.modules.adapters.react.permissions.PermissionsService
import expo.modules.interfaces.permissions.Permissions
import expo.modules.kotlin.exception.CodedException
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinitionData
import expo.modules.kotlin.records.Field
import expo.modules.kotlin.records.Record
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.launch
import java.util.concurrent.Executors
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.reflect.KClass
import kotlin.reflect.KType

class AppContext(
  context: ReactApplicationContext,
  moduleClasses: List<Class<out Module>>
) : LifecycleEventListener {
  val reactContext: Context? = context
  private val react = context
  val currentActivity: Activity?
    get() = react.currentActivity
  val permissions: Permissions? = PermissionsService(context)

  /** The host's ear for events: module name, event name, body. */
  var eventListener: ((String, String, Any?) -> Unit)? = null

  private val modulesQueue = Executors.newSingleThreadExecutor()
  val modulesScope = CoroutineScope(SupervisorJob() + modulesQueue.asCoroutineDispatcher())

  val modules: Map<String, Pair<Module, ModuleDefinitionData>>

  init {
    react.addLifecycleEventListener(this)
    modules = moduleClasses.associate { type ->
      val module = type.getDeclaredConstructor().newInstance()
      module.appContext = this
      val definition = module.definition()
      definition.name to (module to definition)
    }
    modules.values.forEach { (_, definition) -> definition.onCreate.forEach { it() } }
  }

  private fun definition(module: String) = modules[module]?.second ?: throw CodedException("ERR_MODULE_NOT_FOUND", "no module $module", null)

  fun constants(module: String): Map<String, Any?> = definition(module).constants?.invoke() ?: emptyMap()

  /**
   * Calls a function as JavaScript would: a sync one settles [promise] at once, an async one on
   * the modules queue. startObserving and stopObserving are the calls of the module's event
   * emitter.
   */
  fun call(module: String, function: String, args: List<Any?>, promise: Promise) {
    val definition = definition(module)
    when (function) {
      "startObserving" -> return settle(promise) { definition.onStartObserving.forEach { it() } }
      "stopObserving" -> return settle(promise) { definition.onStopObserving.forEach { it() } }
    }
    definition.syncFunctions[function]?.let { f -> return settle(promise) { f.body(convert(args, f.types)) } }
    val f = definition.asyncFunctions[function] ?: throw CodedException("ERR_FUNCTION_NOT_FOUND", "no function $module.$function", null)
    val takesPromise = f.types.lastOrNull()?.classifier == Promise::class
    val converted = convert(args, if (takesPromise) f.types.dropLast(1) else f.types)
    // A function set to run on the main queue runs on the main thread, the others on the modules queue.
    modulesScope.launch(if (f.queue == Queues.MAIN) Dispatchers.Main else EmptyCoroutineContext) {
      try {
        val result = f.body(if (takesPromise) converted + promise else converted)
        if (!takesPromise) promise.resolve(result.takeUnless { it == Unit })
      } catch (e: Throwable) {
        reject(promise, e)
      }
    }
  }

  private fun settle(promise: Promise, body: () -> Any?) {
    try {
      promise.resolve(body().takeUnless { it == Unit })
    } catch (e: Throwable) {
      reject(promise, e)
    }
  }

  private fun reject(promise: Promise, e: Throwable) {
    if (e is CodedException) promise.reject(e) else promise.reject("ERR_UNEXPECTED", e.message ?: e.toString(), e)
  }

  internal fun emit(module: Module, name: String, body: Any?) {
    val moduleName = modules.entries.firstOrNull { it.value.first === module }?.key ?: module.javaClass.simpleName
    eventListener?.invoke(moduleName, name, body)
  }

  private fun convert(args: List<Any?>, types: List<KType>): List<Any?> {
    if (args.size > types.size) throw CodedException("ERR_ARGUMENTS", "expects ${types.size} arguments, got ${args.size}", null)
    return types.mapIndexed { i, type ->
      try {
        convert(args.getOrNull(i), type)
      } catch (e: ClassCastException) {
        throw CodedException("ERR_ARGUMENTS", "argument ${i + 1} is not a ${(type.classifier as? KClass<*>)?.simpleName}", e)
      }
    }
  }

  private fun convert(value: Any?, type: KType): Any? {
    if (value == null) {
      if (!type.isMarkedNullable) throw CodedException("ERR_ARGUMENTS", "a $type can't be null", null)
      return null
    }
    val kind = type.classifier as? KClass<*> ?: return value
    val element = type.arguments.lastOrNull()?.type
    return when {
      kind == Int::class -> (value as Number).toInt()
      kind == Long::class -> (value as Number).toLong()
      kind == Double::class -> (value as Number).toDouble()
      kind == Float::class -> (value as Number).toFloat()
      kind == ByteArray::class -> (value as List<*>).map { (it as Number).toByte() }.toByteArray()
      kind == List::class && element != null -> (value as List<*>).map { convert(it, element) }
      kind == Map::class && element != null -> (value as Map<*, *>).mapValues { convert(it.value, element) }
      Record::class.java.isAssignableFrom(kind.java) -> record(kind.java, value as Map<*, *>)
      else -> value
    }
  }

  private fun record(type: Class<*>, values: Map<*, *>): Any {
    val record = type.getDeclaredConstructor().also { it.isAccessible = true }.newInstance()
    for (field in type.declaredFields) {
      val annotation = field.getAnnotation(Field::class.java) ?: continue
      val key = annotation.key.ifEmpty { field.name }
      if (!values.containsKey(key)) continue
      field.isAccessible = true
      field.set(record, convertField(values[key], field.type))
    }
    return record
  }

  private fun convertField(value: Any?, type: Class<*>): Any? = when (type) {
    Int::class.java, Integer::class.java -> (value as Number?)?.toInt()
    Long::class.java, java.lang.Long::class.java -> (value as Number?)?.toLong()
    Double::class.java, java.lang.Double::class.java -> (value as Number?)?.toDouble()
    Float::class.java, java.lang.Float::class.java -> (value as Number?)?.toFloat()
    else -> if (value is Map<*, *> && Record::class.java.isAssignableFrom(type)) record(type, value) else value
  }

  override fun onHostResume() = hooks { it.onActivityEntersForeground }

  override fun onHostPause() = hooks { it.onActivityEntersBackground }

  /**
   * Does nothing here; expo-modules-core's AppContext runs the modules' OnActivityDestroys hooks
   * at this point, a hook this definition has no list for.
   */
  override fun onHostDestroy() {}

  fun onUserLeaveHint() = hooks { it.onUserLeavesActivity }

  /** Creates the view of [module] in [context], as the host does when JavaScript mounts it. */
  fun createView(module: String, context: Context): android.view.View {
    val type = definition(module).view?.type ?: throw CodedException("ERR_VIEW_NOT_FOUND", "no view in $module", null)
    return type.java.getConstructor(Context::class.java, AppContext::class.java).newInstance(context, this)
  }

  /** A view's event, which the host hears as view name, event name, body. */
  internal fun emitView(view: android.view.View, name: String, body: Any?) {
    // Named by the view's class here; expo-modules-core delivers a view's event to the callback
    // JavaScript set on that view instance.
    eventListener?.invoke(view.javaClass.simpleName, name, body)
  }

  /** Tears the modules down, as the host does when the React instance goes. */
  fun onDestroy() {
    hooks { it.onDestroy }
    // Only stops the executor from taking new work; coroutines in modulesScope aren't cancelled,
    // whereas expo-modules-core's AppContext cancels its modules queue on destroy.
    modulesQueue.shutdown()
  }

  private fun hooks(pick: (ModuleDefinitionData) -> List<() -> Unit>) =
    modules.values.forEach { (_, definition) -> pick(definition).forEach { it() } }
}
