/*
 * Returns the shared SerializerSingleton.INSTANCE on every call to serializer.
 */
package unnamed;

public final class SerializerProvider2 {
    public final wt2 serializer() {
        return SerializerSingleton.INSTANCE;
    }
}
