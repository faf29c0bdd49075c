/*
 * Queues each key-derivation request from JavaScript as a ScryptKeyTask on one single-thread
 * executor, so requests run one at a time in submission order, behind a KdfBenchmark queued at
 * creation. Cancel only records the id in a concurrent set that the tasks can reach through the
 * module.
 */
package unnamed

import expo.modules.kotlin.Promise
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class ScryptModule : Module() {
    /**
     * This is a concurrent set because cancel adds ids outside the executor thread that the tasks
     * run on.
     */
    @JvmField
    val keys: java.util.concurrent.ConcurrentHashMap.KeySetView<Any?, Boolean> = java.util.concurrent.ConcurrentHashMap.newKeySet<Any?>()

    @JvmField
    val executor: Lazy<ExecutorService> = lazy { Executors.newSingleThreadExecutor() }

    override fun definition() = ModuleDefinition {
        Name("LegatoKdf")

        AsyncFunction("scrypt") { id: Int, password: ByteArray, salt: ByteArray, cost: Int, blockSize: Int, parallelism: Int, length: Int, promise: Promise ->
            executor.value.execute(ScryptKeyTask(this@ScryptModule, id, password, salt, cost, blockSize, parallelism, length, promise))
        }

        Function("cancel") { id: Int ->
            keys.add(id)
        }

        OnCreate {
            executor.value.execute(KdfBenchmark(5, 14, 8, 1))
        }
    }
}
