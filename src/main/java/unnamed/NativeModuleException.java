/*
 * One CodedException type whose message is fixed by its constructor. The int constructor looks up
 * a canned text by code. The keychain constructors build a message naming the key and keychain
 * alias and keep the cause. Within the five-argument constructor, code 9 yields the delete message
 * and every other code the decrypt message. The remaining constructor passes a message and cause
 * through unchanged.
 */
package unnamed;

import expo.modules.kotlin.exception.CodedException;

import java.security.GeneralSecurityException;

/**
 * Exceptions thrown by Expo native modules
 */
public final class NativeModuleException extends CodedException {

    /**
     * Creates an exception with the fixed message for the given code.
     *
     * @param code The exception code to instantiate.
     */
    public NativeModuleException(int code) {
        // No cause is attached; only the looked-up message is passed.
        super(NativeModuleException.messageFor(code), null);
    }

    /**
     * Returns the message for the given code.
     */
    private static String messageFor(int code) {
        // Unlisted codes, such as 2, 5 or 13, fall through to the closed-resource message.
        switch (code) {
            case 1:
                return "'CLIPBOARD_SERVICE' is unavailable on this device";
            case 3:
                return "Unable to copy or move a folder to a file";
            case 4:
                return "Cannot interrupt while the database is closing. Interrupt pending operations before closing.";
            case 10:
                return "Destination already exists";
            case 11:
                return "The destination path does not exist";
            case 12:
                return "Download was cancelled";
            case 15:
                return "The app context has been lost";
            case 16:
                return "The converter context has been lost";
            case 20:
                return "The current activity is no longer available";
            case 21:
                return "The react context has been lost";
            case 22:
                return "The runtime has been lost";
            case 26:
                return "The Android context has been lost";
            case 27:
                return "Unable to store the response body as a blob because React Native's BlobModule is not available. Make sure your app includes the React Native blob support or read the body with arrayBuffer() instead";
            case 28:
                return "Redirect is not allowed when redirect mode is 'error'";
            case 29:
                return "Fetch request has been canceled";
            default:
                return "Access to closed resource";
        }
    }

    /**
     * Keychain failure: code 9 reports a failed delete, any other code a failed decryption.
     *
     * @param code The exception code to instantiate.
     */
    public NativeModuleException(String errorMessage, String key, String keychainAwareAlias, Exception cause, int code) {
        // The helper's null checks run while the super arguments are evaluated, so a null key or
        // alias throws NullPointerException before the exception is built.
        super(code == 9 ? deleteMessage(errorMessage, key, keychainAwareAlias) : decryptMessage(errorMessage, key, keychainAwareAlias), cause);
    }

    /**
     * Creates the message for a failed delete.
     */
    private static String deleteMessage(String errorMessage, String key, String keychainAwareAlias) {
        // key and alias must be non-null. A null errorMessage is shown as "unknown" after the
        // prefix built from the key and alias.
        key.getClass();
        keychainAwareAlias.getClass();
        return Logger2.startBuilder("Could not delete the value for key '", key, "' under keychain '", keychainAwareAlias, "'. Caused by: ").append(errorMessage != null ? errorMessage : "unknown").toString();
    }

    /**
     * Creates the message for a failed decryption.
     */
    private static String decryptMessage(String errorMessage, String key, String keychainAwareAlias) {
        // Same null rules as the delete message; only the verb differs.
        key.getClass();
        keychainAwareAlias.getClass();
        return Logger2.startBuilder("Could not decrypt the value for key '", key, "' under keychain '", keychainAwareAlias, "'. Caused by: ").append(errorMessage != null ? errorMessage : "unknown").toString();
    }

    /**
     * Creates the message for a failed encryption.
     */
    private static String encryptMessage(String errorMessage, String key, String keychainAwareAlias) {
        // Same null rules as the other keychain messages, with the verb encrypt.
        key.getClass();
        keychainAwareAlias.getClass();
        return Logger2.startBuilder("Could not encrypt the value for key '", key, "' under keychain '", keychainAwareAlias, "'. Caused by: ").append(errorMessage != null ? errorMessage : "unknown").toString();
    }

    /**
     * Keychain failure while encrypting a value.
     */
    public NativeModuleException(String errorMessage, String key, String keychainAwareAlias, GeneralSecurityException cause) {
        // A GeneralSecurityException cause selects this overload and the encryption wording,
        // independent of any code.
        super(encryptMessage(errorMessage, key, keychainAwareAlias), cause);
    }

    /**
     * Message and cause are passed through unchanged.
     */
    public NativeModuleException(String message, Throwable cause) {
        super(message, cause);
    }
}
