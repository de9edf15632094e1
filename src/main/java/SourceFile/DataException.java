package SourceFile;

/**
 * The data do not allow what was asked of them (file content, answers or a calculation).
 */
public class DataException extends Exception {

    public DataException(String message) {
        super(message);
    }

    public DataException(String message, Throwable cause) {
        super(message, cause);
    }
}
