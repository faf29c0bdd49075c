/*
 * CharsetTextDecoder fixed to UTF-8, with true passed as its second argument.
 */
package unnamed;

import java.nio.charset.StandardCharsets;

public final class Utf8Decoder extends CharsetTextDecoder {
    public Utf8Decoder() {
        super(StandardCharsets.UTF_8, true);
    }
}
