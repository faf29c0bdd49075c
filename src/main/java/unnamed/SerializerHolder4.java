/*
 * Returns the single shared ModelSerializer instance whenever a DataSerializer is requested.
 */
package unnamed;

public final class SerializerHolder4 {
    public final DataSerializer serializer() {
        return ModelSerializer.INSTANCE;
    }
}
