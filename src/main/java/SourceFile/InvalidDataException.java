package SourceFile;

/**
 * A value of the data file or of a record is malformed or out of range.
 */
public class InvalidDataException extends DataException {

    public InvalidDataException(String message) {
        super(message);
    }

    public InvalidDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
