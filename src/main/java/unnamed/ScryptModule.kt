package unnamed

import android.os.Trace
import kotlin.reflect.typeOf

/**
 * Registers the "LegatoKdf" module: an async "scrypt" taking seven arguments and a sync "cancel"
 * that takes an Int and returns a Boolean.
 */
class ScryptModule : ModuleBase() {
    @JvmField
    val keys: java.util.concurrent.ConcurrentHashMap.KeySetView<Any?, Boolean> = java.util.concurrent.ConcurrentHashMap.newKeySet<Any?>()

    @JvmField
    val executor = LazyHolder(SharedSupplier(23))

    override fun buildDefinition(): ModuleDefinition {
        // Every path out of this method ends this trace section in the finally block, so a throw
        // while building still closes it.
        ModuleTracing.beginSection(".ModuleDefinition", "[ExpoModulesCore] ", ScryptModule::class.java)
        try {
            val builder = ModuleDefinitionBuilder(this, false)
            builder.name = "LegatoKdf"

            // Each argument type comes from the shared cache, or is built lazily when missing
            val idType = ArgumentTypeCache.types[Pair(Int::class, false)] as ArgumentType?
                ?: ArgumentType(
                    null,
                    runCatching { LazyType(TypeResolver.resolve(TypeDescriptors.intType), KTypeProviders.scryptIdType) }.getOrNull()
                        ?: LazyTypeFactory.fromKType(typeOf<Int>())
                )
            // Password and salt share the ByteArray cache key, so on a cache hit both get the same
            // ArgumentType instance.
            val passwordType = ArgumentTypeCache.types[Pair(ByteArray::class, false)] as ArgumentType?
                ?: ArgumentType(
                    null,
                    runCatching { LazyType(TypeResolver.resolve(TypeDescriptors.of(ByteArray::class.java, false, null)), KTypeProviders.scryptPasswordType) }.getOrNull()
                        ?: LazyTypeFactory.fromKType(typeOf<ByteArray>())
                )
            val saltType = ArgumentTypeCache.types[Pair(ByteArray::class, false)] as ArgumentType?
                ?: ArgumentType(
                    null,
                    runCatching { LazyType(TypeResolver.resolve(TypeDescriptors.of(ByteArray::class.java, false, null)), KTypeProviders.scryptSaltType) }.getOrNull()
                        ?: LazyTypeFactory.fromKType(typeOf<ByteArray>())
                )
            // All Int arguments look up the same cache key; they differ only in the KType provider
            // used when the cache has no entry.
            val costType = ArgumentTypeCache.types[Pair(Int::class, false)] as ArgumentType?
                ?: ArgumentType(
                    null,
                    runCatching { LazyType(TypeResolver.resolve(TypeDescriptors.intType), KTypeProviders.scryptCostType) }.getOrNull()
                        ?: LazyTypeFactory.fromKType(typeOf<Int>())
                )
            val blockSizeType = ArgumentTypeCache.types[Pair(Int::class, false)] as ArgumentType?
                ?: ArgumentType(
                    null,
                    runCatching { LazyType(TypeResolver.resolve(TypeDescriptors.intType), KTypeProviders.scryptBlockSizeType) }.getOrNull()
                        ?: LazyTypeFactory.fromKType(typeOf<Int>())
                )
            val parallelismType = ArgumentTypeCache.types[Pair(Int::class, false)] as ArgumentType?
                ?: ArgumentType(
                    null,
                    runCatching { LazyType(TypeResolver.resolve(TypeDescriptors.intType), KTypeProviders.scryptParallelismType) }.getOrNull()
                        ?: LazyTypeFactory.fromKType(typeOf<Int>())
                )
            val lengthType = ArgumentTypeCache.types[Pair(Int::class, false)] as ArgumentType?
                ?: ArgumentType(
                    null,
                    runCatching { LazyType(TypeResolver.resolve(TypeDescriptors.intType), KTypeProviders.scryptLengthType) }.getOrNull()
                        ?: LazyTypeFactory.fromKType(typeOf<Int>())
                )
            // The order here is the positional order callers must pass: id, password, salt, cost,
            // block size, parallelism, length.
            val scryptArgs = arrayOf(idType, passwordType, saltType, costType, blockSizeType, parallelismType, lengthType)
            val scrypt = AsyncFunctionDefinition("scrypt", scryptArgs, PromiseFunctionBody(this, 4), 0)
            builder.asyncFunctions["scrypt"] = scrypt

            val cancelIdType = ArgumentTypeCache.types[Pair(Int::class, false)] as ArgumentType?
                ?: ArgumentType(
                    null,
                    runCatching { LazyType(TypeResolver.resolve(TypeDescriptors.intType), KTypeProviders.cancelIdType) }.getOrNull()
                        ?: LazyTypeFactory.fromKType(typeOf<Int>())
                )
            val cancelArgs = arrayOf(cancelIdType)
            // Keyed by the boxed Boolean class, so the cached entry is the one for
            // java.lang.Boolean, not the primitive.
            var returnType = ReturnTypeCache.types[Boolean::class.javaObjectType] as ReturnType?
            if (returnType == null) {
                val converter = ConverterRegistry.find(Boolean::class.javaObjectType)
                    ?: ConverterRegistry.create(Boolean::class.javaObjectType, null)
                returnType = ReturnType(converter)
                // Stored back so later definitions that return Boolean reuse this converter.
                ReturnTypeCache.types[Boolean::class.javaObjectType] = returnType
            }
            val cancel = SyncFunctionDefinition("cancel", cancelArgs, returnType, SharedCallback(23, this))
            builder.syncFunctions["cancel"] = cancel

            val createEvent = LifecycleEvent.MODULE_CREATE
            builder.eventListeners[createEvent] = LifecycleListener(createEvent, ScryptModuleCallback(this, 1))
            return builder.build()
        } finally {
            Trace.endSection()
        }
    }
}
