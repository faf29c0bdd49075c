/*
 * Abstracts a font that can be supplied as a Typeface, a Font.Builder or raw bytes.
 */
package unnamed;

import android.graphics.Typeface;
import android.graphics.fonts.Font;

import java.io.IOException;
import java.nio.ByteBuffer;

public interface FontSource {
    Typeface getTypeface();

    Font.Builder getFontBuilder();

    ByteBuffer getBuffer() throws IOException;
}
