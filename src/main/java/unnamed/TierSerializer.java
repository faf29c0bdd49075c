/*
 * Serializes a tier made of three elements, a string id, a packages list and a string default
 * package, addressed by index. c reads indices until -1 and records which fields it saw in a bit
 * mask that it passes to oy3, while e writes all three in order. Both use the static descriptor,
 * whose element order fixes the indices.
 */
package unnamed;

import java.util.List;

public final class TierSerializer implements l22 {
    public static final TierSerializer INSTANCE;
    public static final p24 descriptor;

    static {
        TierSerializer tierSerializer = new TierSerializer();
        INSTANCE = tierSerializer;
        p24 tierDescriptor = new p24("com.revenuecat.purchases.paywalls.PaywallData.Configuration.Tier", tierSerializer, 3);
        tierDescriptor.i("id", false);
        tierDescriptor.i("packages", false);
        tierDescriptor.i("default_package", false);
        descriptor = tierDescriptor;
    }

    @Override
    public final wt2[] a() {
        return FileUtils.e;
    }

    @Override
    public final wt2[] b() {
        op5 stringSerializer = op5.a;
        // Element serializers in descriptor order; the list uses oy3.d[1], the same serializer
        // that c and e use.
        return new wt2[]{stringSerializer, oy3.d[1], stringSerializer};
    }

    @Override
    public final Object c(iw0 decoder) {
        decoder.getClass();
        p24 tierDescriptor = descriptor;
        ok0 input = decoder.c(tierDescriptor);
        wt2[] serializers = oy3.d;
        String id = null;
        List packages = null;
        String defaultPackage = null;
        // Bits 1, 2 and 4 mark id, packages and default_package, so a tier with only id and
        // default_package gives 5.
        int seenMask = 0;
        boolean reading = true;
        while (reading) {
            int index = input.j(tierDescriptor);
            if (index != -1) {
                if (index == 0) {
                    id = input.n(tierDescriptor, 0);
                    seenMask |= 1;
                } else if (index == 1) {
                    // The previous packages value is passed along, so a repeated index 1 is
                    // decoded with the earlier list available.
                    packages = (List) input.r(tierDescriptor, 1, serializers[1], packages);
                    seenMask |= 2;
                } else {
                    if (index != 2) {
                        // An index outside 0 to 2 goes to a66.d, and the decode returns null.
                        a66.d(index);
                        return null;
                    }
                    defaultPackage = input.n(tierDescriptor, 2);
                    seenMask |= 4;
                }
            } else {
                reading = false;
            }
        }
        input.a(tierDescriptor);
        return new oy3(seenMask, id, packages, defaultPackage);
    }

    @Override
    public final sa5 d() {
        return descriptor;
    }

    @Override
    public final void e(nf1 encoder, Object value) {
        oy3 tier = (oy3) value;
        tier.getClass();
        p24 tierDescriptor = descriptor;
        pk0 output = encoder.c(tierDescriptor);
        wt2[] serializers = oy3.d;
        output.w(tierDescriptor, 0, tier.a);
        output.o(tierDescriptor, 1, serializers[1], tier.b);
        output.w(tierDescriptor, 2, tier.c);
        output.a(tierDescriptor);
    }
}
