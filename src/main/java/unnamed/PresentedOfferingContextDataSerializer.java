/*
 * Serializer for PresentedOfferingContextData, a record of six nullable fields: placement
 * identifier, targeting revision as an Int, targeting rule id, paywall id, workflow id and trace
 * id, in that index order. The static block builds the single INSTANCE and the descriptor, and
 * childSerializers, deserialize and serialize all address the fields by the same indices 0 to 5,
 * so reordering one place means reordering all of them. Decoding records which fields arrived in a
 * bit mask handed to the data class constructor; encoding leaves out null fields unless the
 * encoder asks for them.
 */
package unnamed;

public final class PresentedOfferingContextDataSerializer implements GeneratedSerializer {
   public static final PresentedOfferingContextDataSerializer INSTANCE;
   public static final PluginGeneratedSerialDescriptor descriptor;

   @Override
   public final KSerializer[] typeParametersSerializers() {
      return FileUtils.EMPTY_SERIALIZERS;
   }

   static {
      PresentedOfferingContextDataSerializer instance = new PresentedOfferingContextDataSerializer();
      INSTANCE = instance;
      // The 6 is the element count; every element is added with true, marking it optional, so
      // input that lacks any of them still decodes.
      PluginGeneratedSerialDescriptor serialDescriptor = new PluginGeneratedSerialDescriptor("com.revenuecat.purchases.common.events.BackendEvent.PresentedOfferingContextData", instance, 6);
      serialDescriptor.addElement("placement_identifier", true);
      serialDescriptor.addElement("targeting_revision", true);
      serialDescriptor.addElement("targeting_rule_id", true);
      serialDescriptor.addElement("paywall_id", true);
      serialDescriptor.addElement("workflow_id", true);
      serialDescriptor.addElement("trace_id", true);
      descriptor = serialDescriptor;
   }

   @Override
   public final KSerializer[] childSerializers() {
      StringSerializer stringSerializer = StringSerializer.INSTANCE;
      // Order matches the descriptor: only index 1 uses the Int serializer, and each serializer is
      // wrapped as nullable.
      return new KSerializer[]{BuiltinSerializers.nullable(stringSerializer), BuiltinSerializers.nullable(IntSerializer.INSTANCE), BuiltinSerializers.nullable(stringSerializer), BuiltinSerializers.nullable(stringSerializer), BuiltinSerializers.nullable(stringSerializer), BuiltinSerializers.nullable(stringSerializer)};
   }

   @Override
   public final Object deserialize(Decoder decoder) {
      PluginGeneratedSerialDescriptor descriptor = PresentedOfferingContextDataSerializer.descriptor;
      CompositeDecoder dec = decoder.beginStructure(descriptor);
      String placementIdentifier = null;
      boolean running = true;
      // Bit i of seen is set when element i is decoded, e.g. receiving only placement_identifier
      // and trace_id gives 1 | 32 = 33.
      int seen = 0;
      String targetingRuleId = null;
      Integer targetingRevision = null;
      String paywallId = null;
      String workflowId = null;
      String traceId = null;

      while(running) {
         // -1 ends the loop; a repeated index is decoded again with the earlier value passed in,
         // and the result replaces it.
         int index = dec.decodeElementIndex(descriptor);
         switch(index) {
         case -1:
            running = false;
            break;
         case 0:
            placementIdentifier = (String)dec.decodeNullableSerializableElement(descriptor, 0, StringSerializer.INSTANCE, placementIdentifier);
            seen |= 1;
            break;
         case 1:
            targetingRevision = (Integer)dec.decodeNullableSerializableElement(descriptor, 1, IntSerializer.INSTANCE, targetingRevision);
            seen |= 2;
            break;
         case 2:
            targetingRuleId = (String)dec.decodeNullableSerializableElement(descriptor, 2, StringSerializer.INSTANCE, targetingRuleId);
            seen |= 4;
            break;
         case 3:
            paywallId = (String)dec.decodeNullableSerializableElement(descriptor, 3, StringSerializer.INSTANCE, paywallId);
            seen |= 8;
            break;
         case 4:
            workflowId = (String)dec.decodeNullableSerializableElement(descriptor, 4, StringSerializer.INSTANCE, workflowId);
            seen |= 16;
            break;
         case 5:
            traceId = (String)dec.decodeNullableSerializableElement(descriptor, 5, StringSerializer.INSTANCE, traceId);
            seen |= 32;
            break;
         default:
            // Any other index goes to Checks.unknownIndex, and should that return, deserialize
            // returns null without ending the structure.
            Checks.unknownIndex(index);
            return null;
         }
      }

      dec.endStructure(descriptor);
      return new PresentedOfferingContextData(seen, placementIdentifier, targetingRevision, targetingRuleId, paywallId, workflowId, traceId);
   }

   @Override
   public final SerialDescriptor getDescriptor() {
      return descriptor;
   }

   @Override
   public final void serialize(Encoder encoder, Object value) {
      PresentedOfferingContextData data = (PresentedOfferingContextData)value;
      PluginGeneratedSerialDescriptor serialDesc = descriptor;
      CompositeEncoder output = encoder.beginStructure(serialDesc);
      // Each field is written when shouldEncode is true or the field is non-null, so a null field
      // is normally left out of the output.
      if (output.shouldEncode(serialDesc) || data.placementIdentifier != null) {
         output.encodeNullableSerializableElement(serialDesc, 0, StringSerializer.INSTANCE, data.placementIdentifier);
      }

      if (output.shouldEncode(serialDesc) || data.targetingRevision != null) {
         output.encodeNullableSerializableElement(serialDesc, 1, IntSerializer.INSTANCE, data.targetingRevision);
      }

      if (output.shouldEncode(serialDesc) || data.targetingRuleId != null) {
         output.encodeNullableSerializableElement(serialDesc, 2, StringSerializer.INSTANCE, data.targetingRuleId);
      }

      if (output.shouldEncode(serialDesc) || data.paywallId != null) {
         output.encodeNullableSerializableElement(serialDesc, 3, StringSerializer.INSTANCE, data.paywallId);
      }

      if (output.shouldEncode(serialDesc) || data.workflowId != null) {
         output.encodeNullableSerializableElement(serialDesc, 4, StringSerializer.INSTANCE, data.workflowId);
      }

      if (output.shouldEncode(serialDesc) || data.traceId != null) {
         output.encodeNullableSerializableElement(serialDesc, 5, StringSerializer.INSTANCE, data.traceId);
      }

      output.endStructure(serialDesc);
   }
}
