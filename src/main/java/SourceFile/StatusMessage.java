package SourceFile;

import de.talvano.common.Stuff;

import org.jetbrains.annotations.NonNls;

/**
 * Message used to show status changes.
 */
public class StatusMessage {

    /**
     * Message used when resetting the message line
     */
    @NonNls
    public static final StatusMessage OFF =
            new StatusMessage(MessageLevel.TOOLTIP_OFF, "off");  //NON-NLS

    private MessageLevel level;

    private long timestamp;

    private String text;

    public String getText() {
        return text;
    }

    public StatusMessage(String text) {
        this(MessageLevel.INFO, text);
    }

    public StatusMessage(MessageLevel level, String text) {
	    this.level = level;

	    // HTML text is flattened to plain text with its newlines removed, so it shows as one line.
	    if(text != null && Stuff.getContentType(text).equals("text/html")) //$NON-NLS-1$
		    this.text = Stuff.htmlToText(text).replaceAll("\n", "");
        else
            this.text = text;

        // Records the creation time.
        timestamp = System.currentTimeMillis();
    }

    /**
     * Create a ERROR Status Message with a user-readable message, plus
     * a 'reason' error message.
     *
     * Tries to guess whether the message is HTML or not
     * @param str first part of the message
     * @param th failure reason to generate error message for
     */
    public StatusMessage( String str, Throwable th )
    {
        level = MessageLevel.ERROR;

        //convert the message into plain text if it's HTML
    	if(str != null  && Stuff.getContentType(str).equals("text/html"))
    		str = Stuff.htmlToText(str).replaceAll("\n", "");

    	// th must be non-null. Example: str "Save failed" gives "Save failed \n", the reason
    	// label, a newline and th's message. A null str shows as "null".
    	text = str + " \n" + Messages.getMessage( "actionrunner.in.statusmsg.reason") + "\n" + //$NON-NLS-1$ //$NON-NLS-2$
                    th.getMessage();

        timestamp = System.currentTimeMillis();
    }


    /**
     * Equality is based on text
     * @param param to compare to
     * @return true if both texts are equal
     */
    @Override
    public boolean equals( Object param )
    {
        // Equality uses the text only; level and timestamp are ignored.
        if(param == null)
            return false;
        if(!param.getClass().equals(this.getClass()))
            return false;

        return Messages.isEqual( this.text, ((StatusMessage)param).getText());
    }
}
