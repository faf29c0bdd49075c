package unnamed;

import java.util.HashMap;

/**
 * Callback that receives a map of values; this interface does not fix the key or value types.
 */
public interface MapCallback {
  void handle(HashMap values);
}
