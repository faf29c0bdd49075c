/*
 * Describes a primitive serialized value by a name and a kind alone: it reports zero elements, is
 * neither nullable nor inline, has no annotations, and every element accessor throws
 * IllegalStateException. Two descriptors are equal when their names match and their kinds compare
 * equal through HashUtils.areEqual.
 */
package unnamed;

import java.lang.annotation.Annotation;
import java.util.List;

public final class PrimitiveSerialDescriptor implements SerialDescriptor {

    public final String serialName;
    public final DateSerialNames kind;

    public PrimitiveSerialDescriptor(String serialName,
                                     DateSerialNames kind) {
        super();
        this.serialName = serialName;
        this.kind = kind;
    }

    @Override
    public AudioRouteHolder getKind() {
        return kind;
    }

    @Override
    public String getSerialName() {
        return serialName;
    }

    @Override
    public int getElementsCount() {
        return 0;
    }

    @Override
    public String getElementName(int index) {
        // Since getElementsCount returns 0, no index is valid, so each element lookup fails
        // instead of returning a default.
        throw new IllegalStateException("Primitive descriptor does not have elements");
    }

    @Override
    public int getElementIndex(String name) {
        throw new IllegalStateException("Primitive descriptor does not have elements");
    }

    @Override
    public List<Annotation> getElementAnnotations(int index) {
        throw new IllegalStateException("Primitive descriptor does not have elements");
    }

    @Override
    public SerialDescriptor getElementDescriptor(int index) {
        throw new IllegalStateException("Primitive descriptor does not have elements");
    }

    @Override
    public boolean isElementOptional(int index) {
        throw new IllegalStateException("Primitive descriptor does not have elements");
    }

    @Override
    public boolean isNullable() {
        return false;
    }

    @Override
    public boolean isInline() {
        return false;
    }

    @Override
    public List<Annotation> getAnnotations() {
        return EmptyListHolder.INSTANCE;
    }

    @Override
    public String toString() {
        // Prints only the serial name, for example PrimitiveDescriptor(int) for the name int.
        return "PrimitiveDescriptor(" + serialName + ')';
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PrimitiveSerialDescriptor)) return false;
        PrimitiveSerialDescriptor that = (PrimitiveSerialDescriptor) other;
        return serialName.equals(that.serialName) && HashUtils.areEqual(kind, that.kind);
    }

    @Override
    public int hashCode() {
        // Combines kind and name with the usual 31 multiplier, so a kind hash of 2 and a name hash
        // of 5 give 2 * 31 + 5 = 67; equal descriptors share name and kind and therefore hash
        // alike.
        return kind.hashCode() * 31 + serialName.hashCode();
    }
}
