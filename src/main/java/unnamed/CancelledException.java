package unnamed;

/**
 * Thrown when a derivation's id was marked by cancel.
 */
public final class CancelledException extends RuntimeException {
}
