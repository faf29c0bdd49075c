/*
 * Writes and reads a PartialPackageComponentValue whose only field is the nullable Boolean
 * visible, using one descriptor built in the static block. serialize begins a structure, writes
 * element 0 when needed and ends the structure. deserialize reads element indices until -1, keeps
 * the last value it read and a bit mask of the elements it saw, and then ends the structure.
 */
package unnamed;

public final class PartialPackageComponentSerializer implements GeneratedSerializer {
    public static final PartialPackageComponentSerializer INSTANCE;
    public static final PluginGeneratedSerialDescriptor descriptor;

    @Override
    public final void serialize(Encoder encoder, Object value) {
        PartialPackageComponentValue partialPackageComponentValue = (PartialPackageComponentValue) value;
        Boolean visible = partialPackageComponentValue.visible;
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = descriptor;
        CompositeEncoder beginStructure = encoder.beginStructure(pluginGeneratedSerialDescriptor);
        // A null visible is left out unless the encoder asks for default values to be written.
        if (beginStructure.shouldEncodeElementDefault(pluginGeneratedSerialDescriptor, 0) || visible != null) {
            beginStructure.encodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 0, BooleanSerializer.INSTANCE, visible);
        }
        beginStructure.endStructure(pluginGeneratedSerialDescriptor);
    }

    @Override
    public final KSerializer[] childSerializers() {
        return new KSerializer[]{SerializerUtils.nullable(BooleanSerializer.INSTANCE)};
    }

    @Override
    public final KSerializer[] typeParametersSerializers() {
        return FileUtils.EMPTY_SERIALIZERS;
    }

    static {
        PartialPackageComponentSerializer partialPackageComponentSerializer = new PartialPackageComponentSerializer();
        INSTANCE = partialPackageComponentSerializer;
        // The descriptor has one element; the true passed to addElement marks visible as optional,
        // so input without it still decodes.
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = new PluginGeneratedSerialDescriptor("com.revenuecat.purchases.paywalls.components.PartialPackageComponent", partialPackageComponentSerializer, 1);
        pluginGeneratedSerialDescriptor.addElement("visible", true);
        descriptor = pluginGeneratedSerialDescriptor;
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final Object deserialize(Decoder decoder) {
        PluginGeneratedSerialDescriptor pluginGeneratedSerialDescriptor = descriptor;
        CompositeDecoder beginStructure = decoder.beginStructure(pluginGeneratedSerialDescriptor);
        boolean reading = true;
        int seenMask = 0;
        Boolean bool = null;
        while (reading) {
            int decodeElementIndex = beginStructure.decodeElementIndex(pluginGeneratedSerialDescriptor);
            if (decodeElementIndex != -1) {
                // Only index 0 exists, so any other index goes to Checks.throwUnknownIndex.
                if (decodeElementIndex != 0) {
                    Checks.throwUnknownIndex(decodeElementIndex);
                    return null;
                }
                // The earlier value is passed as the old value, and the last one decoded is kept.
                bool = (Boolean) beginStructure.decodeNullableSerializableElement(pluginGeneratedSerialDescriptor, 0, BooleanSerializer.INSTANCE, bool);
                // Bit 0 records that visible appeared; the constructor gets the mask with the
                // value, so empty input gives mask 0 and null.
                seenMask = 1;
            } else {
                reading = false;
            }
        }
        beginStructure.endStructure(pluginGeneratedSerialDescriptor);
        return new PartialPackageComponentValue(seenMask, bool);
    }
}
