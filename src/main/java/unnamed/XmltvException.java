package unnamed;

/**
 * Thrown when the import is cancelled; ingest reports it as cancelled, not as a failure.
 */
public final class XmltvException extends Exception {
}
