/*
 * Holds a comparison operator and a window-height value, built by a serializer-style constructor
 * with a presence mask, and compares by both fields.
 */
package unnamed;

public final class WindowHeightRule {
    public static final WindowHeightRuleCompanion Companion = new WindowHeightRuleCompanion();
    /**
     * Index 0 serializes operator; null for value, a plain double.
     */
    public static final wt2[] $childSerializers = {ComparisonOperator.Companion.serializer(), null};

    public final ComparisonOperator operator;

    public final double value;

    public WindowHeightRule(int i, ComparisonOperator operator, double d) {
        // Bits 0 and 1 mark operator and value present; i = 1 gives 1 & 3 = 1, so
        // CloseableUtils.n0 is called.
        if (3 != (i & 3)) {
            CloseableUtils.n0(i, 3, WindowHeightRuleSerializer.b);
            throw null;
        }
        this.operator = operator;
        this.value = d;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof WindowHeightRule)) {
            return false;
        }
        WindowHeightRule windowHeightRule = (WindowHeightRule) obj;
        if (this.operator != windowHeightRule.operator) {
            return false;
        }
        // Double.compare makes NaN equal NaN and 0.0 differ from -0.0.
        return Double.compare(this.value, windowHeightRule.value) == 0;
    }

    @Override
    public final int hashCode() {
        // operator.hashCode() times 31 plus the value's hash, matching the equals fields.
        return Double.hashCode(this.value) + (this.operator.hashCode() * 31);
    }

    @Override
    public final String toString() {
        return "WindowHeightRule(operator=" + this.operator + ", value=" + this.value + ")";
    }
}
