/*
 * A shared property reference to "flags" whose get unboxes nothing but reads int field a of a uv2
 * and returns it boxed.
 */
package unnamed;

public final class FlagsPropertyReference extends nj3 {
    public static final FlagsPropertyReference INSTANCE = new FlagsPropertyReference(uv2.class, "flags", "getFlags$kotlin_metadata()I", 0);

    @Override
    public final Object get(Object obj) {
        return Integer.valueOf(((uv2) obj).a);
    }

    public FlagsPropertyReference(Class owner, String name, String signature, int flags) {
        super(owner, name, signature, flags);
    }
}
