/*
 * Final ConfiguredBase that only passes an int value to the parent constructor.
 */
package unnamed;

public final class IntConfiguredBase extends ConfiguredBase {
    public IntConfiguredBase(int value) {
        super(value);
    }
}
