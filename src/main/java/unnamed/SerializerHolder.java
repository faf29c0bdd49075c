/*
 * Every call returns the same SerializerObject.INSTANCE as its wt2 serializer.
 */
package unnamed;

public final class SerializerHolder {

  public final wt2 serializer() {
    return SerializerObject.INSTANCE;
  }
}
