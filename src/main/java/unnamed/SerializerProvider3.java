/*
 * Returns the shared ProvidedTypeSerializer instance on every serializer() call.
 */
package unnamed;

public final class SerializerProvider3
{
    public final KSerializer serializer() {
        return ProvidedTypeSerializer.INSTANCE;
    }
}
