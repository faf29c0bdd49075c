/*
 * Wraps a list as an annotation value whose equality, hash code and string form all delegate to
 * that list, so two wrappers over equal lists compare equal.
 */
package unnamed;

import java.util.ArrayList;

public final class ArrayValue extends AnnotationValue {
    public final ArrayList values;

    public ArrayValue(ArrayList list) {
        this.values = list;
    }

    public boolean equals(Object other) {
        return this == other ||
                ((other instanceof ArrayValue) &&
                        values.equals(((ArrayValue) other).values));
    }

    public int hashCode() {
        return values.hashCode();
    }

    public String toString() {
        return "ArrayValue(" + values + ")";
    }
}
