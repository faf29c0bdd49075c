/*
 * Hands out the shared CustomerInfoSerializer instance as its KSerializer.
 */
package unnamed;

public final class SerializerProvider {
    public KSerializer serializer() {
        return CustomerInfoSerializer.instance;
    }
}
