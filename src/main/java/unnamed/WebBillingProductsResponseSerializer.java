/*
 * Reads and writes a response with a single required list element, product_details, through the
 * kotlinx.serialization composite decoder and encoder. The static descriptor declares that one
 * element. deserialize loops over element indices and builds the response with a presence mask,
 * and serialize writes the list back as element 0.
 */
package unnamed;

import java.util.List;

public final class WebBillingProductsResponseSerializer implements GeneratedSerializer {
   public static final WebBillingProductsResponseSerializer INSTANCE = new WebBillingProductsResponseSerializer();
   public static final PluginGeneratedSerialDescriptor descriptor;

   @Override
   public final KSerializer[] typeParametersSerializers() {
      return FileUtils.EMPTY_SERIALIZERS;
   }

   @Override
   public final KSerializer[] childSerializers() {
      // A new one-element array is built on each call from the response class's shared child
      // serializers.
      return new KSerializer[]{WebBillingProductsResponse.CHILD_SERIALIZERS[0]};
   }

   @Override
   public final Object deserialize(Decoder decoder) {
      PluginGeneratedSerialDescriptor descriptor = WebBillingProductsResponseSerializer.descriptor;
      CompositeDecoder composite = decoder.beginStructure(descriptor);
      KSerializer[] childSerializers = WebBillingProductsResponse.CHILD_SERIALIZERS;
      boolean reading = true;
      // Bit mask of the elements that were present in the input
      int seenMask = 0;
      List productDetails = null;

      while (reading) {
         // Decoding stops at -1, index 0 is product_details, and any other index is an unknown
         // field. For example, input holding only product_details ends with seenMask 1, while an
         // empty object leaves seenMask 0 and productDetails null for the constructor.
         int index = composite.decodeElementIndex(descriptor);
         switch (index) {
            case -1:
               reading = false;
               break;
            case 0:
               // The value decoded so far is passed as the last argument.
               productDetails = (List)composite.r(descriptor, 0, childSerializers[0], productDetails);
               seenMask = 1;
               break;
            default:
               SerializationErrors.throwUnknownField(index);
               return null;
         }
      }

      composite.endStructure(descriptor);
      return new WebBillingProductsResponse(seenMask, productDetails);
   }

   @Override
   public final SerialDescriptor getDescriptor() {
      return descriptor;
   }

   @Override
   public final void serialize(Encoder encoder, Object value) {
      WebBillingProductsResponse response = (WebBillingProductsResponse)value;
      PluginGeneratedSerialDescriptor descriptor = WebBillingProductsResponseSerializer.descriptor;
      CompositeEncoder composite = encoder.beginStructure(descriptor);
      composite.o(descriptor, 0, WebBillingProductsResponse.CHILD_SERIALIZERS[0], response.productDetails);
      composite.endStructure(descriptor);
   }

   static {
      PluginGeneratedSerialDescriptor generated = new PluginGeneratedSerialDescriptor(
         "com.revenuecat.purchases.common.networking.WebBillingProductsResponse", INSTANCE, 1
      );
      // The false flag marks product_details as required, and the element count of 1 given to the
      // constructor matches this single addElement call.
      generated.addElement("product_details", false);
      descriptor = generated;
   }
}
