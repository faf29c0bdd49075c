/*
 * Implementations append decoded text to the caller's StringBuilder, and flush is for the end of
 * input, when no later chunk can complete a pending character.
 */
package unnamed;

/**
 * Turns the guide's bytes into text chunk by chunk; a character split across two chunks comes
 * out with the second.
 */
public interface TextDecoder {
    void decode(int count, StringBuilder out, byte[] buffer);

    void flush(StringBuilder out);
}
