/*
 * Holds one shared serializer, built by passing the name "Int" and IntSerializers.FACTORY to
 * PrimitiveSerializerBase.
 */
package unnamed;

import kotlin.jvm.functions.Function1;

public final class IntPrimitiveSerializer extends PrimitiveSerializerBase {
    public static final IntPrimitiveSerializer INSTANCE = new IntPrimitiveSerializer("Int", IntSerializers.FACTORY);

    public IntPrimitiveSerializer(String name, Function1 function) {
        super(name, function);
    }
}
