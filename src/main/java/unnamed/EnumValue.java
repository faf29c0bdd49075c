/*
 * Annotation argument naming one enum constant by its class name and constant name; two values are
 * equal when both strings match.
 */
package unnamed;

public final class EnumValue extends AnnotationValue {
    public final String enumClassName;
    public final String valueName;

    public EnumValue(String enumClassName, String valueName) {
        this.enumClassName = enumClassName;
        this.valueName = valueName;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (!(other instanceof EnumValue)) {
            return false;
        } else {
            EnumValue otherEnumValue = (EnumValue) other;
            if (!HashUtils.areEqual(this.enumClassName, otherEnumValue.enumClassName)) {
                return false;
            } else if (!HashUtils.areEqual(this.valueName, otherEnumValue.valueName)) {
                return false;
            } else {
                return true;
            }
        }
    }

    @Override
    public int hashCode() {
        // Combined as 31 * class-name hash + value-name hash.
        int result = this.enumClassName.hashCode();
        return this.valueName.hashCode() + (result * 31);
    }

    @Override
    public String toString() {
        // Text starts with "EnumValue(", the class name and a dot; IteratorUtils.finishWith is
        // handed valueName and ')' to complete it.
        StringBuilder builder = new StringBuilder("EnumValue(");
        builder.append(this.enumClassName);
        builder.append('.');
        return IteratorUtils.finishWith(builder, this.valueName, ')');
    }

}
