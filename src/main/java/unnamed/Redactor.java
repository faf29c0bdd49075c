/*
 * Replaces every occurrence of each secret in a message with "***".
 */
package unnamed;

import java.util.List;

/**
 * Masks the configured secrets (tokens, passwords) wherever they appear in a message.
 */
public final class Redactor {
    public static String redact(String message, List<String> secrets) {
        for (String secret : secrets) {
            // Empty secrets are skipped, because replacing "" would insert "***" between every
            // character.
            if (!secret.isEmpty()) {
                message = message.replace(secret, "***");
            }
        }
        return message;
    }
}
