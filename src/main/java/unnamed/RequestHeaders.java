/*
 * Builds a stream's request headers from a JSON string.
 */
package unnamed;

import java.util.Iterator;
import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** The extra headers of a stream's requests. */
public final class RequestHeaders {
    private RequestHeaders() {
    }

    /** The headers that headersKey names, a JSON object of names and values; none without it. */
    public static LinkedHashMap build(String url, String headersKey) {
        LinkedHashMap<String, String> headers = new LinkedHashMap<>();
        // Without a header string, the result is an empty map rather than null.
        if (headersKey == null) {
            return headers;
        }
        try {
            JSONObject object = new JSONObject(headersKey);
            for (Iterator<String> names = object.keys(); names.hasNext(); ) {
                String name = names.next();
                // A value that getString rejects ends in the same IllegalArgumentException as bad
                // JSON.
                headers.put(name, object.getString(name));
            }
        } catch (JSONException e) {
            // url appears only in this message, so the error names the stream.
            throw new IllegalArgumentException("headers for " + url + " aren't a JSON object", e);
        }
        return headers;
    }
}
