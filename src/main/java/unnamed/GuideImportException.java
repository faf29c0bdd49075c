/*
 * A checked exception whose code field tells what stopped the import, alongside its message.
 */
package unnamed;

/**
 * An import stopped by the guide itself; code 3 is a guide over the size limit.
 */
public final class GuideImportException extends Exception {
    public final int code;

    public GuideImportException(String message, int code) {
        super(message);
        this.code = code;
    }
}
