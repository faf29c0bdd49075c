/*
 * Comparable whose compareTo only checks its argument's type, then compares ERROR with itself.
 */
package unnamed;

public final class SeverityComparable implements Comparable {
    @Override
    public final int compareTo(Object obj) {
        ((SeverityComparable) obj).getClass();
        Severity severity = Severity.ERROR;
        // Comparing a constant with itself, this returns 0 for every accepted argument.
        return severity.compareTo(severity);
    }
}
