/*
 * Converts values to and from longs through the encoder and decoder, with one shared instance and
 * a primitive descriptor.
 */
package unnamed;

final class LongValueSerializer implements ValueSerializer {
    public static final LongValueSerializer INSTANCE = new LongValueSerializer();

    public static final PrimitiveTypeDescriptor descriptor = new PrimitiveTypeDescriptor("kotlin.Long", DateSerialNames.LONG);

    @Override
    public final TypeDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final Object deserialize(ValueDecoder decoder) {
        return decoder.readLong();
    }

    @Override
    public final void serialize(ValueEncoder encoder, Object value) {
        // Any Number is accepted, so an Integer widens and a Double is truncated to long; a
        // non-Number throws ClassCastException.
        long longValue = ((Number) value).longValue();
        encoder.writeLong(longValue);
    }
}
