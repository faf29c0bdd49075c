/*
 * Converts plain strings by calling the Decoder and Encoder string methods directly, and describes
 * them as the primitive kotlin.String kind.
 */
package unnamed;

public final class StringSerializer implements KSerializer {
   public static final StringSerializer INSTANCE = new StringSerializer();
   public static final PrimitiveSerialDescriptor descriptor;

   @Override
   public final Object deserialize(final Decoder decoder) {
      return decoder.decodeString();
   }

   @Override
   public final void serialize(final Encoder encoder, final Object value) {
      // Any non-String value fails this cast with ClassCastException.
      final String s = (String)value;
      encoder.encodeString(s);
   }

   @Override
   public final SerialDescriptor getDescriptor() {
      return StringSerializer.descriptor;
   }

   static {
      descriptor = new PrimitiveSerialDescriptor("kotlin.String", PrimitiveKinds.STRING);
   }
}
