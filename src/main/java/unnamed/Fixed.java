/*
 * Wraps one int taken from an IntValue, and equality and hash use that int alone, while the text
 * form goes through IntValue.asString.
 */
package unnamed;

public final class Fixed implements ValueSpec {
    public static final FixedCompanion Companion = new FixedCompanion();
    public final int value;

    public Fixed(int seen, IntValue value) {
        // Bit 0 of seen marks the value as present, and without it v86.n0 is called with the
        // serializer descriptor.
        if (1 != (seen & 1)) {
            v86.n0(seen, 1, FixedSerializer.descriptor);
            throw null;
        }
        this.value = value.value;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Fixed)) {
            return false;
        }
        Fixed other = (Fixed) obj;
        return this.value == other.value;
    }

    @Override
    public final int hashCode() {
        return this.value;
    }

    @Override
    public final String toString() {
        return "Fixed(value=" + IntValue.asString(this.value) + ')';
    }
}
