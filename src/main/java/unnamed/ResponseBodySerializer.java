/*
 * Reads a ResponseBody by passing decoding to the ResponseEnvelope serializer, and exposes that
 * serializer's descriptor as its own.
 */
package unnamed;

public final class ResponseBodySerializer implements KSerializer {
   public static final ResponseBodySerializer INSTANCE = new ResponseBodySerializer();
   /**
    * This is declared before descriptor because static fields initialize in textual order; with
    * the order swapped, the descriptor line would dereference null.
    */
   public static final KSerializer responseSerializer = ResponseEnvelope.Companion.serializer();
   public static final SerialDescriptor descriptor = responseSerializer.getDescriptor();

   @Override
   public final Object deserialize(Decoder decoder) {
      // The envelope serializer's result must be a ResponseBody, or this cast throws
      // ClassCastException.
      return (ResponseBody)decoder.decodeSerializableValue(responseSerializer);
   }

   @Override
   public final void serialize(Encoder encoder, Object value) {
      // Encoding is not supported; the value is ignored.
   }

   @Override
   public final SerialDescriptor getDescriptor() {
      return descriptor;
   }
}
