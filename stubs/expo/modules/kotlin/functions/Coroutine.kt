// Stand-in for expo-modules-core's coroutine form of AsyncFunction.
@file:Suppress("FunctionName", "UNCHECKED_CAST")

package expo.modules.kotlin.functions

import expo.modules.kotlin.modules.ModuleDefinitionBuilder
import expo.modules.kotlin.modules.SuspendFunctionData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlin.reflect.typeOf

class AsyncFunctionBuilder(val builder: ModuleDefinitionBuilder, val name: String)

/**
 * Only one- and two-argument forms exist here; expo-modules-core also has Coroutine for no
 * arguments and for more.
 */
infix inline fun <reified R, reified P0> AsyncFunctionBuilder.Coroutine(crossinline body: suspend CoroutineScope.(P0) -> R) {
  builder.asyncFunctions[name] = SuspendFunctionData(listOf(typeOf<P0>())) { a -> coroutineScope { body(a[0] as P0) } }
}

infix inline fun <reified R, reified P0, reified P1> AsyncFunctionBuilder.Coroutine(crossinline body: suspend CoroutineScope.(P0, P1) -> R) {
  builder.asyncFunctions[name] = SuspendFunctionData(listOf(typeOf<P0>(), typeOf<P1>())) { a -> coroutineScope { body(a[0] as P0, a[1] as P1) } }
}
