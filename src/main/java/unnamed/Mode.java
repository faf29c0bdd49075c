/*
 * Enum of two constants, MAIN and DEFAULT, carrying no state.
 */
package unnamed;

public enum Mode {
    MAIN,
    DEFAULT;

    Mode() {
    }
}
