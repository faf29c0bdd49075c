// Stand-in for React Native's Arguments and WritableMap: a map handed to JavaScript.
package com.facebook.react.bridge

object Arguments {
  /**
   * React Native's createMap returns a native-backed WritableNativeMap; this one returns a plain
   * LinkedHashMap.
   */
  @JvmStatic
  fun createMap(): WritableMap = WritableMap()
}

class WritableMap : LinkedHashMap<String, Any?>() {
  fun putInt(key: String, value: Int) {
    put(key, value)
  }

  fun putDouble(key: String, value: Double) {
    put(key, value)
  }
}
