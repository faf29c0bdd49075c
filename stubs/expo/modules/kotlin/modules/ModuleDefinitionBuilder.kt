// Stand-in for expo-modules-core's module definition DSL; the definition it builds is what the
// stand-in AppContext calls.
@file:Suppress("FunctionName", "UNCHECKED_CAST")

package expo.modules.kotlin.modules

import android.view.View
import expo.modules.kotlin.Queues
import expo.modules.kotlin.functions.AsyncFunctionBuilder
import kotlin.reflect.KClass
import kotlin.reflect.KType
import kotlin.reflect.typeOf

class FunctionData(val types: List<KType>, val body: (List<Any?>) -> Any?)

class SuspendFunctionData(val types: List<KType>, val body: suspend (List<Any?>) -> Any?) {
  var queue = Queues.DEFAULT

  fun runOnQueue(queue: Queues) = apply { this.queue = queue }
}

class ViewDefinitionData(val type: KClass<out View>, val events: List<String>)

class ModuleDefinitionData(
  val name: String,
  val constants: (() -> Map<String, Any?>)?,
  val events: List<String>,
  val syncFunctions: Map<String, FunctionData>,
  val asyncFunctions: Map<String, SuspendFunctionData>,
  val view: ViewDefinitionData?,
  val onCreate: List<() -> Unit>,
  val onDestroy: List<() -> Unit>,
  val onStartObserving: List<() -> Unit>,
  val onStopObserving: List<() -> Unit>,
  val onActivityEntersForeground: List<() -> Unit>,
  val onActivityEntersBackground: List<() -> Unit>,
  val onUserLeavesActivity: List<() -> Unit>,
)

/**
 * Only events are kept; expo-modules-core's view definition also takes props through Prop, which
 * this builder lacks.
 */
class ViewDefinitionBuilder<T : View>(val type: KClass<T>) {
  val events = mutableListOf<String>()

  fun Events(vararg names: String) {
    events += names
  }
}

class ModuleDefinitionBuilder(val module: Module) {
  var name: String = module.javaClass.simpleName
  var constants: (() -> Map<String, Any?>)? = null
  val events = mutableListOf<String>()
  val syncFunctions = linkedMapOf<String, FunctionData>()
  val asyncFunctions = linkedMapOf<String, SuspendFunctionData>()
  var view: ViewDefinitionData? = null
  private val onCreate = mutableListOf<() -> Unit>()
  private val onDestroy = mutableListOf<() -> Unit>()
  private val onStartObserving = mutableListOf<() -> Unit>()
  private val onStopObserving = mutableListOf<() -> Unit>()
  private val onActivityEntersForeground = mutableListOf<() -> Unit>()
  private val onActivityEntersBackground = mutableListOf<() -> Unit>()
  private val onUserLeavesActivity = mutableListOf<() -> Unit>()

  fun build() = ModuleDefinitionData(
    name, constants, events, syncFunctions, asyncFunctions, view, onCreate, onDestroy, onStartObserving,
    onStopObserving, onActivityEntersForeground, onActivityEntersBackground, onUserLeavesActivity
  )

  fun Name(name: String) {
    this.name = name
  }

  fun Constants(body: () -> Map<String, Any?>) {
    constants = body
  }

  fun Events(vararg names: String) {
    events += names
  }

  fun OnCreate(body: () -> Unit) { onCreate += body }

  fun OnDestroy(body: () -> Unit) { onDestroy += body }

  fun OnStartObserving(body: () -> Unit) { onStartObserving += body }

  fun OnStopObserving(body: () -> Unit) { onStopObserving += body }

  fun OnActivityEntersForeground(body: () -> Unit) { onActivityEntersForeground += body }

  fun OnActivityEntersBackground(body: () -> Unit) { onActivityEntersBackground += body }

  fun OnUserLeavesActivity(body: () -> Unit) { onUserLeavesActivity += body }

  fun <T : View> View(type: KClass<T>, block: ViewDefinitionBuilder<T>.() -> Unit) {
    view = ViewDefinitionData(type, ViewDefinitionBuilder(type).apply(block).events)
  }

  fun AsyncFunction(name: String) = AsyncFunctionBuilder(this, name)

  @JvmName("FunctionWithoutArgs")
  inline fun Function(name: String, crossinline body: () -> Any?) {
    syncFunctions[name] = FunctionData(emptyList()) { body() }
  }

  @JvmName("AsyncFunctionWithoutArgs")
  inline fun AsyncFunction(name: String, crossinline body: () -> Any?) =
    SuspendFunctionData(emptyList()) { body() }.also { asyncFunctions[name] = it }

  inline fun <reified R> Function(name: String, crossinline body: () -> R) {
    syncFunctions[name] = FunctionData(listOf()) { a -> body() }
  }

  /**
   * Function has forms for no, one and five arguments only here; expo-modules-core's covers every
   * count from none to eight.
   */
  inline fun <reified R, reified P0> Function(name: String, crossinline body: (P0) -> R) {
    syncFunctions[name] = FunctionData(listOf(typeOf<P0>())) { a -> body(a[0] as P0) }
  }

  inline fun <reified R, reified P0, reified P1, reified P2, reified P3, reified P4> Function(name: String, crossinline body: (P0, P1, P2, P3, P4) -> R) {
    syncFunctions[name] = FunctionData(listOf(typeOf<P0>(), typeOf<P1>(), typeOf<P2>(), typeOf<P3>(), typeOf<P4>())) { a -> body(a[0] as P0, a[1] as P1, a[2] as P2, a[3] as P3, a[4] as P4) }
  }

  /**
   * AsyncFunction covers none, one, two, three, five and eight arguments here, and
   * expo-modules-core's every count from none to eight; four, six or seven arguments match no
   * form.
   */
  inline fun <reified R, reified P0> AsyncFunction(name: String, crossinline body: (P0) -> R) =
    SuspendFunctionData(listOf(typeOf<P0>())) { a -> body(a[0] as P0) }.also { asyncFunctions[name] = it }

  inline fun <reified R, reified P0, reified P1> AsyncFunction(name: String, crossinline body: (P0, P1) -> R) =
    SuspendFunctionData(listOf(typeOf<P0>(), typeOf<P1>())) { a -> body(a[0] as P0, a[1] as P1) }.also { asyncFunctions[name] = it }

  inline fun <reified R, reified P0, reified P1, reified P2> AsyncFunction(name: String, crossinline body: (P0, P1, P2) -> R) =
    SuspendFunctionData(listOf(typeOf<P0>(), typeOf<P1>(), typeOf<P2>())) { a -> body(a[0] as P0, a[1] as P1, a[2] as P2) }.also { asyncFunctions[name] = it }

  inline fun <reified R, reified P0, reified P1, reified P2, reified P3, reified P4> AsyncFunction(name: String, crossinline body: (P0, P1, P2, P3, P4) -> R) =
    SuspendFunctionData(listOf(typeOf<P0>(), typeOf<P1>(), typeOf<P2>(), typeOf<P3>(), typeOf<P4>())) { a -> body(a[0] as P0, a[1] as P1, a[2] as P2, a[3] as P3, a[4] as P4) }.also { asyncFunctions[name] = it }

  inline fun <reified R, reified P0, reified P1, reified P2, reified P3, reified P4, reified P5, reified P6, reified P7> AsyncFunction(name: String, crossinline body: (P0, P1, P2, P3, P4, P5, P6, P7) -> R) =
    SuspendFunctionData(listOf(typeOf<P0>(), typeOf<P1>(), typeOf<P2>(), typeOf<P3>(), typeOf<P4>(), typeOf<P5>(), typeOf<P6>(), typeOf<P7>())) { a -> body(a[0] as P0, a[1] as P1, a[2] as P2, a[3] as P3, a[4] as P4, a[5] as P5, a[6] as P6, a[7] as P7) }.also { asyncFunctions[name] = it }
}
