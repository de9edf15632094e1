package SourceFile;

/**
 * Use this when handling failures which should also pop up a small error message box
 * <p>{@link #getMessage()} should describe the error in short terms
 * ("object not found")
 * <p>{@link #getDetailedMessage()} returns the message followed by
 * the details, if any.
 */
public class PopupActionException extends ActionException {
	private String details;

        public String getDetailedMessage(){
		String message = getMessage() != null ? getMessage() : ""; //$NON-NLS-1$
		// Details follow a blank line. A null message yields only the newlines and the details.
		if(details != null) {
			message += "\n\n" + details; //$NON-NLS-1$
		}
		return message;
	}

}
