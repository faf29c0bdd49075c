/*
 * Serializes java.util.Date values in one of two encodings chosen by kind. Kind 0 writes and reads
 * epoch milliseconds as a long, and any other kind writes and reads a string through IsoDateUtils.
 * getDescriptor, serialize and deserialize each branch on the same kind, so a given instance reads
 * back what it writes. The two shared instances cover both encodings.
 */
package unnamed;

import java.util.Date;

public final class DateAdapter implements KSerializer {
    public static final DateAdapter dateSerializer = new DateAdapter(0);
    public static final DateAdapter isoDateSerializer = new DateAdapter(1);
    /**
     * Any value other than 0 selects the string form, not only 1.
     */
    public final int kind;

    public DateAdapter(int tag) {
        this.kind = tag;
    }

    @Override
    public SerialDescriptor getDescriptor() {
        switch (kind) {
            case 0:
                return SerialDescriptors.create("Date", DateSerialNames.DATE);
            default:
                return SerialDescriptors.create("ISO8601Date", DateSerialNames.ISO8601);
        }
    }

    @Override
    public Object deserialize(Decoder decoder) {
        switch (kind) {
            case 0: {
                decoder.getClass();
                long l = decoder.decodeLong();
                Date date = new Date(l);
                return date;
            }
            default: {
                decoder.getClass();
                String str = decoder.decodeString();
                Date date = IsoDateUtils.parse(str);
                // A null result from IsoDateUtils.parse fails here with NullPointerException.
                date.getClass();
                return date;
            }
        }
    }

    @Override
    public void serialize(Encoder encoder, Object value) {
        switch (kind) {
            case 0: {
                // A non-Date value fails this cast with ClassCastException before anything is
                // encoded.
                Date date = (Date) value;
                date.getClass();
                encoder.encodeLong(date.getTime());
                break;
            }
            default: {
                Date date = (Date) value;
                date.getClass();
                String formatted = IsoDateUtils.format(date);
                encoder.encodeString(formatted);
            }
        }
    }
}
