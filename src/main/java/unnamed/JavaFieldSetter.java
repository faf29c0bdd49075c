/*
 * Writes a reflected field on a bound receiver: call validates the arguments, stores the first one
 * into the field and returns Unit.
 */
package unnamed;

import java.lang.reflect.Field;

import kotlin.Unit;

public final class JavaFieldSetter extends ReflectionCaller implements BoundCaller {
    public final Object receiver;

    public JavaFieldSetter(Field field, boolean isStatic, Object receiver) {
        super(field, isStatic, false);
        this.receiver = receiver;
    }

    @Override
    public final Object call(Object[] args) throws IllegalAccessException {
        checkArguments(args);
        ((Field) this.member).set(this.receiver, ArrayUtils.first(args));
        return Unit.INSTANCE;
    }
}
