/*
 * Checked exception holding a message and, optionally, the Throwable that caused it.
 */
package app.library;

public final class LibraryException extends Exception {
    public LibraryException(String message) {
        super(message);
    }

    public LibraryException(String message, Throwable cause) {
        super(message, cause);
    }
}
