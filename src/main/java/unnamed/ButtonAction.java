/*
 * Defines two button action constants and a shared companion instance.
 */
package unnamed;

public enum ButtonAction {
    ON_PRESS,
    UNKNOWN;

    public static final ButtonActionCompanion Companion = new ButtonActionCompanion();
}
