/*
 * Maps each Proxy.Type ordinal to a small case number: DIRECT to 1, HTTP to 2, and any other
 * constant keeps 0.
 */
package unnamed;

import java.net.Proxy;

// Switch table for Proxy.Type
public abstract class ProxyTypeOrdinals {
   public static final int[] $SwitchMap$java$net$Proxy$Type;

   static {
      int[] ordinals = new int[Proxy.Type.values().length];
      // Catching NoSuchFieldError keeps the table usable if a constant is absent at run time.
      try {
         ordinals[Proxy.Type.DIRECT.ordinal()] = 1;
      } catch (NoSuchFieldError ignored) {
      }
      try {
         ordinals[Proxy.Type.HTTP.ordinal()] = 2;
      } catch (NoSuchFieldError ignored) {
      }
      $SwitchMap$java$net$Proxy$Type = ordinals;
   }
}
