package SourceFile;

/**
 * Use this when reporting an Exception from inside an action.
 * <p>This is for controlled failures, i.e. failures for which the user
 * should receive an error message.
 * <p>The status bar shows the error message; the exception is logged.
 * @see PopupActionException
 * @see UserCanceledException
 */
public class ActionException extends Exception {
	/**
	 * Create a new ActionException with the given message
	 *
	 * @param message message for the exception
	 */
    public ActionException( String message ) {
        super( message );
    }
	/**
	 * Create a new ActionException and associate another exception
	 *
	 * @param message message for the exception
	 * @param cause exception that caused this one
	 */
	public ActionException(String message, Throwable cause)
	{
		super( message, cause );
	}

	/**
	 * Create a new exception with a cause
	 *
	 * @param cause cause
	 */
	public ActionException(Throwable cause)
	{
		super( cause );
	}
	/**
	 * UserCanceledException declares no constructors and uses this one, so its message is null.
	 * That null then becomes the status text and cancel reason.
	 */
	public ActionException() {
		super();
	}
}
