package SourceFile;

import java.util.List;

import javax.swing.JComponent;

/**
 * Carries information about a single progress step
 * <p>Use the static factory methods to generate instances
 * of this class.
 */
public class ProgressStatus {
	/** if true, every new instance waits 500 ms */
	private static boolean slowMode = false;

	/**
	 * Type codes set by the factories: 0 at 0%, 1 in between, 2 at 100% or more and for done, 4
	 * for message-only.
	 */
	private int type;

	private int percent;

	private JComponent component;

	private String title;

	private String message;

	private String detail = null;

	/**
	 * Empty immutable list by default.
	 */
	private List<Object> messageArgs = List.of();

	/**
	 * Create a new instance. This is a private constructor,
	 * use the static factory methods instead.
	 */
	private ProgressStatus() {
		// In slow mode every instance sleeps 500 ms on the creating thread; an interrupt ends the
		// sleep and is swallowed.
		if(slowMode) {
			try {
				Thread.sleep(500);
			} catch(InterruptedException ie) {
				//ignore this
			}
		}
	}

	/**
	 * Create a new ProgressStatus instance
	 *
	 * @param percent percentage
	 * @param title title of the progress step
	 * @param message message of the progress step
	 * @param component a component associated with the progress step
	 * @return a new instance
	 */
	public static ProgressStatus create(int percent, String title, String message,
	                                    JComponent component) {
		ProgressStatus ps = new ProgressStatus();
		ps.percent = percent;
		ps.title = title;
		ps.message = message;
		ps.type = 1;
		ps.component = component;

		// The 0 check runs before the 100 check, and a negative percent stays type 1. Example: -5
		// gives type 1, 150 gives type 2.
		if(percent == 0)
			ps.type = 0;

		if(percent >= 100)
			ps.type = 2;

		return ps;
	}


	/**
	 * Create a percent progress status
	 * <p>100% or more is mapped to type 2
	 * <p>0% is mapped to type 0
	 *
	 * @param percent percent success
	 * @param message message to display. Can be null.
	 * @return a new instance
	 */
	public static ProgressStatus createPercent(int percent, String message) {
		ProgressStatus ps = new ProgressStatus();
		ps.percent = percent;
		ps.message = message;
		ps.type = 1;

		if(percent == 0)
			ps.type = 0;

		if(percent >= 100)
			ps.type = 2;

		return ps;
	}


	/**
	 * Create a new message-only ProgressStatus instance
	 * with 100% completion.
	 *
	 * @param message messaage for the progress step
	 * @return a new instance
	 */
	public static ProgressStatus createMessage(String message) {
		ProgressStatus ps = new ProgressStatus();
		// A null message leaves the field null; the executor passes an empty string instead.
		if(message != null)
			ps.message = message;
		ps.percent = 100;
		ps.type = 4;
		return ps;
	}

	/**
	 * Create a new ProgressStatus instance
	 * with 100% completion and the translated "done" message
	 *
	 * @return a new instance
	 */
	public static ProgressStatus createDone() {
		ProgressStatus ps = new ProgressStatus();
		ps.message = Messages.getMessage("actionrunner.in.done");
		ps.percent = 100;
		ps.type = 2;
		return ps;
	}


	/**
	 * Display message if not null.
	 *
	 * @return message String
	 */
	public String getMessage() {
		return message;
	}


	/**
	 * Display completion percent if applicable.
	 *
	 * @return percent of completion.
	 */
	public int getPercent() {
		return percent;
	}

	/**
	 * The type of the event
	 *
	 * @return type
	 */
	public int getType()
	{
		return type;
	}

	/**
	 * Get the arbitrary JComponent associated with this progress step
	 *
	 * @return component, or null
	 */
	public JComponent getComponent() {
		return component;
	}

	@Override
	public String toString() {
		// Only create sets a title, so other instances print "null" here. Example:
		// createPercent(50, "x") gives "50% null: x".
		return percent + "% " + title + ": " + message;
	}
}
