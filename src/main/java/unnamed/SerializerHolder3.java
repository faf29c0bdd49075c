/*
 * Hands out the serializer held by SerializerLazy's lazySerializer value.
 */
package unnamed;

public final class SerializerHolder3 {
    public final KSerializer serializer() {
        return (KSerializer) SerializerLazy.lazySerializer().getValue();
    }
}
