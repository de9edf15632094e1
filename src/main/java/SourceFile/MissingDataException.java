package SourceFile;

/**
 * Something the data file or a record should hold is not there.
 */
public class MissingDataException extends DataException {

    public MissingDataException(String message) {
        super(message);
    }

    public MissingDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
