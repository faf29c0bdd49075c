/*
 * Reads a type and an accessor Method from a target by reflectively calling the target's
 * no-argument getType and getAccessor methods. Both lookups share one MethodPair, cached in the
 * static ReflectionCache.methodPair. That pair is resolved from the class of the first target that
 * needs it and is then reused for every later target, whatever its class. If either method is
 * missing, both slots are cached as null, and each call then throws NoSuchMethodError. Exceptions
 * from invoke are rethrown unchanged through sneakyThrow.
 */
package unnamed;

import java.lang.reflect.Member;
import java.lang.reflect.Method;

public final class ReflectiveProperty extends ReflectiveBase {
    public final Object target;

    public ReflectiveProperty(Object obj) {
        super();
        // A null target fails here with NullPointerException at construction.
        obj.getClass();
        this.target = obj;
    }

    public ReflectiveType getType() {
        try {
            Class cls = null;
            Object obj = this.target;
            obj.getClass();
            MethodPair methodPair = ReflectionCache.methodPair;
            if (methodPair == null) {
                Class cls2 = obj.getClass();
                try {
                    // Both methods must exist: if either lookup throws, the pair is cached with
                    // neither method.
                    methodPair = new MethodPair(cls2.getMethod("getType", new Class[0]), cls2.getMethod("getAccessor", new Class[0]));
                } catch (NoSuchMethodException e) {
                    methodPair = new MethodPair(null, null);
                }
                ReflectionCache.methodPair = methodPair;
            }
            Method method3 = methodPair.typeMethod;
            if (method3 != null) {
                Object invoke = method3.invoke(obj, new Object[0]);
                // A null return from getType fails here with NullPointerException, which the catch
                // rethrows unchanged.
                invoke.getClass();
                cls = (Class) invoke;
            }
            if (cls != null) {
                return new TypeProperty(cls);
            }
            // Reached when no getType method was cached; the catch below rethrows this error as it
            // is.
            throw new NoSuchMethodError("Can't find `getType` method");
        } catch (Throwable th) {
            // sneakyThrow never returns normally, so this outer throw is never reached; it only
            // lets the method end without a return value.
            throw sneakyThrow(th);
        }
    }

    @Override
    public Member getMember() {
        try {
            Method method = null;
            Object obj = this.target;
            obj.getClass();
            MethodPair methodPair = ReflectionCache.methodPair;
            if (methodPair == null) {
                Class cls = obj.getClass();
                try {
                    methodPair = new MethodPair(cls.getMethod("getType", new Class[0]), cls.getMethod("getAccessor", new Class[0]));
                } catch (NoSuchMethodException e) {
                    methodPair = new MethodPair(null, null);
                }
                ReflectionCache.methodPair = methodPair;
            }
            Method method4 = methodPair.accessorMethod;
            if (method4 != null) {
                Object invoke = method4.invoke(obj, new Object[0]);
                // A null return from getAccessor fails here, and a non-Method return fails the
                // cast just below.
                invoke.getClass();
                method = (Method) invoke;
            }
            if (method != null) {
                return method;
            }
            throw new NoSuchMethodError("Can't find `getAccessor` method");
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast to a type parameter has no runtime check, so the original throwable
        // propagates with its own type even when it is checked.
        throw (T) thrown;
    }
}
