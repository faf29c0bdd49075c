/*
 * Reads and writes an icon format object that has one required string element, using
 * kotlinx.serialization generated-serializer types. A single shared instance and its descriptor
 * are built once in the static block. deserialize loops over the element indexes the decoder
 * reports until it signals the end, records which element it saw in a bit mask, and passes the
 * mask to the IconFormat constructor. serialize writes the one field back through the same
 * descriptor.
 */
package unnamed;

public final class IconFormatSerializer implements GeneratedSerializer {
    public static final IconFormatSerializer INSTANCE = new IconFormatSerializer();
    public static final PluginGeneratedSerialDescriptor descriptor;

    static {
        PluginGeneratedSerialDescriptor desc = new PluginGeneratedSerialDescriptor(
                "com.revenuecat.purchases.paywalls.components.IconComponent.Formats", INSTANCE, 1);
        // The second argument is false, so element 0 is described as not optional.
        desc.addElement("webp", false);
        descriptor = desc;
    }

    @Override
    public final KSerializer[] typeParametersSerializers() {
        return SerializerDefaults.EMPTY_SERIALIZER_ARRAY;
    }

    @Override
    public final KSerializer[] childSerializers() {
        return new KSerializer[]{StringSerializer.INSTANCE};
    }

    @Override
    public final Object deserialize(Decoder decoder0) {
        PluginGeneratedSerialDescriptor desc = IconFormatSerializer.descriptor;
        CompositeDecoder decoder = decoder0.beginStructure(desc);
        boolean reading = true;
        int seenMask = 0;
        String webp = null;
        while (reading) {
            // An index of -1 is the decoder's end-of-structure marker and stops the loop; index 0
            // is the only known element.
            int index = decoder.decodeElementIndex(desc);
            if (index != -1) {
                if (index == 0) {
                    webp = decoder.decodeStringElement(desc, 0);
                    // Bit 0 records that element 0 was read; if the element never appears, the
                    // mask stays 0 and webp stays null when both reach the constructor.
                    seenMask = 1;
                    continue;
                }
                // Any other index goes to the unknown-field handler, and null is returned only if
                // that handler returns normally.
                SerializerErrors.unknownField(index);
                return null;
            }
            reading = false;
        }
        // endStructure is reached only after the end marker, so it is skipped on the unknown-field
        // path.
        decoder.endStructure(desc);
        return new IconFormat(seenMask, webp);
    }

    @Override
    public final SerialDescriptor getDescriptor() {
        return descriptor;
    }

    @Override
    public final void serialize(Encoder encoder0, Object value) {
        IconFormat iconFormat1 = (IconFormat) value;
        PluginGeneratedSerialDescriptor desc = IconFormatSerializer.descriptor;
        CompositeEncoder output = encoder0.beginStructure(desc);
        output.encodeStringElement(desc, 0, iconFormat1.webp);
        output.endStructure(desc);
    }
}
