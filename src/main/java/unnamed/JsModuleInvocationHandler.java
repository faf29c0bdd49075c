package unnamed;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.JavaScriptModuleRegistry;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.runtime.ReactHostImpl;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * Proxy handler that turns calls on a JavaScript module interface into host calls by module name
 * and method name.
 */
public final class JsModuleInvocationHandler implements InvocationHandler {
  public final ReactHostImpl reactHost;
  
  public final Class moduleInterface;
  
  public JsModuleInvocationHandler(ReactHostImpl reactHost, Class moduleInterface) {
    if (reactHost == null)
      throw new NullPointerException(); 
    this.reactHost = reactHost;
    this.moduleInterface = moduleInterface;
  }
  
  @Override
  public final Object invoke(Object proxy, Method method, Object[] args) {
    if (proxy == null)
      throw new NullPointerException(); 
    if (method == null)
      throw new NullPointerException(); 
    WritableNativeArray writableNativeArray;
    // A call with no arguments sends a null array rather than an empty one.
    if (args != null) {
      writableNativeArray = Arguments.fromJavaArgs(args);
    } else {
      writableNativeArray = null;
    } 
    JavaScriptModuleRegistry.Companion companion = JavaScriptModuleRegistry.Companion;
    String jsModuleName = companion.getJSModuleName(this.moduleInterface);
    String methodName = method.getName();
    if (methodName == null)
      throw new NullPointerException(); 
    this.reactHost.a(jsModuleName, methodName, writableNativeArray);
    // Always returns null, so calls are one-way and nothing comes back to the Java caller.
    return null;
  }
}
