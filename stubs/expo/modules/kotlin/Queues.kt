// Stand-in for expo-modules-core's Queues: where an async function runs.
package expo.modules.kotlin

enum class Queues { MAIN, DEFAULT }
