/*
 * Version type over an int component array; CURRENT holds the components 1, 0, 7.
 */
package unnamed;

import java.util.Arrays;

public final class SemanticVersion extends VersionBase {
    /**
     * Arrays.copyOf hands the constructor a fresh three-element array.
     */
    public static final SemanticVersion CURRENT = new SemanticVersion(Arrays.copyOf(new int[]{1, 0, 7}, 3));

    static {
        new SemanticVersion(Arrays.copyOf(new int[0], 0));
    }

    public SemanticVersion(int[] components) {
        super(components);
    }
}
