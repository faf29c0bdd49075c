// Stand-in for expo-modules-core's coroutine form of AsyncFunction.
@file:Suppress("FunctionName", "UNCHECKED_CAST")

package expo.modules.kotlin.functions

import expo.modules.kotlin.modules.ModuleDefinitionBuilder
import expo.modules.kotlin.modules.SuspendFunctionData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.coroutineScope
import kotlin.reflect.typeOf

class AsyncFunctionBuilder(val builder: ModuleDefinitionBuilder, val name: String)

infix inline fun <reified R> AsyncFunctionBuilder.Coroutine(crossinline body: suspend CoroutineScope.() -> R) {
  builder.asyncFunctions[name] = SuspendFunctionData(listOf()) { a -> coroutineScope { body() } }
}

infix inline fun <reified R, reified P0> AsyncFunctionBuilder.Coroutine(crossinline body: suspend CoroutineScope.(P0) -> R) {
  builder.asyncFunctions[name] = SuspendFunctionData(listOf(typeOf<P0>())) { a -> coroutineScope { body(a[0] as P0) } }
}

infix inline fun <reified R, reified P0, reified P1> AsyncFunctionBuilder.Coroutine(crossinline body: suspend CoroutineScope.(P0, P1) -> R) {
  builder.asyncFunctions[name] = SuspendFunctionData(listOf(typeOf<P0>(), typeOf<P1>())) { a -> coroutineScope { body(a[0] as P0, a[1] as P1) } }
}

infix inline fun <reified R, reified P0, reified P1, reified P2> AsyncFunctionBuilder.Coroutine(crossinline body: suspend CoroutineScope.(P0, P1, P2) -> R) {
  builder.asyncFunctions[name] = SuspendFunctionData(listOf(typeOf<P0>(), typeOf<P1>(), typeOf<P2>())) { a -> coroutineScope { body(a[0] as P0, a[1] as P1, a[2] as P2) } }
}

infix inline fun <reified R, reified P0, reified P1, reified P2, reified P3> AsyncFunctionBuilder.Coroutine(crossinline body: suspend CoroutineScope.(P0, P1, P2, P3) -> R) {
  builder.asyncFunctions[name] = SuspendFunctionData(listOf(typeOf<P0>(), typeOf<P1>(), typeOf<P2>(), typeOf<P3>())) { a -> coroutineScope { body(a[0] as P0, a[1] as P1, a[2] as P2, a[3] as P3) } }
}

infix inline fun <reified R, reified P0, reified P1, reified P2, reified P3, reified P4> AsyncFunctionBuilder.Coroutine(crossinline body: suspend CoroutineScope.(P0, P1, P2, P3, P4) -> R) {
  builder.asyncFunctions[name] = SuspendFunctionData(listOf(typeOf<P0>(), typeOf<P1>(), typeOf<P2>(), typeOf<P3>(), typeOf<P4>())) { a -> coroutineScope { body(a[0] as P0, a[1] as P1, a[2] as P2, a[3] as P3, a[4] as P4) } }
}

infix inline fun <reified R, reified P0, reified P1, reified P2, reified P3, reified P4, reified P5> AsyncFunctionBuilder.Coroutine(crossinline body: suspend CoroutineScope.(P0, P1, P2, P3, P4, P5) -> R) {
  builder.asyncFunctions[name] = SuspendFunctionData(listOf(typeOf<P0>(), typeOf<P1>(), typeOf<P2>(), typeOf<P3>(), typeOf<P4>(), typeOf<P5>())) { a -> coroutineScope { body(a[0] as P0, a[1] as P1, a[2] as P2, a[3] as P3, a[4] as P4, a[5] as P5) } }
}

infix inline fun <reified R, reified P0, reified P1, reified P2, reified P3, reified P4, reified P5, reified P6> AsyncFunctionBuilder.Coroutine(crossinline body: suspend CoroutineScope.(P0, P1, P2, P3, P4, P5, P6) -> R) {
  builder.asyncFunctions[name] = SuspendFunctionData(listOf(typeOf<P0>(), typeOf<P1>(), typeOf<P2>(), typeOf<P3>(), typeOf<P4>(), typeOf<P5>(), typeOf<P6>())) { a -> coroutineScope { body(a[0] as P0, a[1] as P1, a[2] as P2, a[3] as P3, a[4] as P4, a[5] as P5, a[6] as P6) } }
}

infix inline fun <reified R, reified P0, reified P1, reified P2, reified P3, reified P4, reified P5, reified P6, reified P7> AsyncFunctionBuilder.Coroutine(crossinline body: suspend CoroutineScope.(P0, P1, P2, P3, P4, P5, P6, P7) -> R) {
  builder.asyncFunctions[name] = SuspendFunctionData(listOf(typeOf<P0>(), typeOf<P1>(), typeOf<P2>(), typeOf<P3>(), typeOf<P4>(), typeOf<P5>(), typeOf<P6>(), typeOf<P7>())) { a -> coroutineScope { body(a[0] as P0, a[1] as P1, a[2] as P2, a[3] as P3, a[4] as P4, a[5] as P5, a[6] as P6, a[7] as P7) } }
}
