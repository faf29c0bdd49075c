/*
 * Reads one row's columns by index, as strings or as a null test.
 */
package unnamed;

public interface ColumnReader {
    String getString(int index);

    String getOptionalString(int index);

    boolean isNullAt(int index);
}
