/*
 * IOException for a failed CBOR decode, built from a message or by wrapping a cause.
 */
package unnamed;

import java.io.IOException;

public final class CborDecodingException extends IOException {
    public CborDecodingException(String message) {
        super(message);
    }

    public CborDecodingException(Exception cause) {
        super("Error in decoding CborValue from bytes", cause);
    }
}
