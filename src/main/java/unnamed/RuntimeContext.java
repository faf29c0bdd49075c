/*
 * Abstract source of the JavaScript-runtime services. Subclasses supply each of them: scheduling,
 * context holding, JNI deallocation, JSI context and platform bridge.
 */
package unnamed;

import expo.modules.kotlin.jni.JNIDeallocator;
import expo.modules.kotlin.jni.JSIContext;

public abstract class RuntimeContext {
  public abstract JsScheduler getScheduler();

  public abstract ContextHolder getContextHolder();

  public abstract JNIDeallocator getDeallocator();

  public abstract JSIContext getJsiContext();

  public abstract PlatformBridge getPlatformBridge();
}
