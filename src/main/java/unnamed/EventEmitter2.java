/*
 * Receives one event for a view, addressed by surface id and view tag, with payload, coalescing
 * options and a render state id.
 */
package unnamed;

import com.facebook.react.bridge.WritableMap;

public interface EventEmitter2 {
  void receiveEvent(
      int surfaceId,
      int viewTag,
      String eventName,
      boolean canCoalesceEvent,
      WritableMap eventData,
      int customCoalesceKey,
      boolean isUniqueEvent,
      long renderStateId);
}
