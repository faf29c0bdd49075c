/*
 * Contract for a named handler that reports its availability and whether it accepts a Uri.
 */
package unnamed;

import android.net.Uri;

public interface UriHandler {
    boolean canHandle(Uri uri);

    String getName();

    boolean isAvailable();
}
