/*
 * Serializer for Period with a three-field descriptor: an int value, the unit as its enum name,
 * and the ISO 8601 text. Encoding writes the three fields in index order. Decoding loops over the
 * returned indices and fills the matching field until -1 arrives, then builds the Period. Both
 * paths share the one static descriptor, built when the class loads.
 */
package unnamed;

public final class PeriodSerializer implements wt2 {
    public static final PeriodSerializer INSTANCE = new PeriodSerializer();
    public static final ua5 descriptor;

    static {
        sa5[] typeParameters = new sa5[0];
        if (!qp5.E0("Period")) {
            hd0 builder = new hd0("Period");
            hd0.b(builder, "value", ji2.b, 12);
            s54 stringSerializer = op5.b;
            hd0.b(builder, "unit", stringSerializer, 12);
            hd0.b(builder, "iso8601", stringSerializer, 12);
            descriptor = new ua5("Period", zp5.k, builder.c.size(), ArrayUtils.toList(typeParameters), builder);
        } else {
            qb1.h("Blank serial names are prohibited");
            throw null;
        }
    }

    @Override
    public final Object c(iw0 decoder) {
        decoder.getClass();
        ua5 descriptor = PeriodSerializer.descriptor;
        ok0 composite = decoder.c(descriptor);
        // These defaults stand when a field never appears: value 0, unit UNKNOWN and an empty ISO
        // text.
        PeriodUnit periodUnit = PeriodUnit.UNKNOWN;
        int value = 0;
        String iso8601 = "";
        while (true) {
            int index = composite.j(descriptor);
            if (index == -1) {
                Period period = new Period(value, periodUnit, iso8601);
                composite.a(descriptor);
                return period;
            } else if (index == 0) {
                value = composite.s(descriptor, 0);
            } else if (index == 1) {
                // valueOf throws IllegalArgumentException for a name that matches no PeriodUnit
                // constant, so unknown unit text fails the decode.
                periodUnit = PeriodUnit.valueOf(composite.n(descriptor, 1));
            } else if (index == 2) {
                iso8601 = composite.n(descriptor, 2);
            } else {
                // Any index other than -1, 0, 1 or 2 goes to Preconditions2.throwUnexpectedIndex.
                Preconditions2.throwUnexpectedIndex(index, "Unexpected index: ");
                return null;
            }
        }
    }

    @Override
    public final sa5 d() {
        return descriptor;
    }

    @Override
    public final void e(nf1 encoder, Object obj) {
        Period period = (Period) obj;
        period.getClass();
        ua5 descriptor = PeriodSerializer.descriptor;
        pk0 composite = encoder.c(descriptor);
        composite.v(0, period.value, descriptor);
        composite.w(descriptor, 1, period.unit.name());
        composite.w(descriptor, 2, period.iso8601);
        composite.a(descriptor);
    }
}
