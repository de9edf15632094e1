package SourceFile;

/**
 * Interface for converting custom objects to a String
 * representation.
 * <p>Use {@link #DEFAULT} to get a default formatter to pass into
 * an implementation that requires one.
 */
public interface Formatter {
	/**
	 * The default formatter. It returns
	 * <code>String.valueOf(object)</code>, or an empty String for null.
	 */
	Formatter DEFAULT = new DefaultFormatter();

	/**
	 * Return the String representation of the passed object.
	 *
	 * @param object the object to convert to a String
	 * @return the String representation
	 */
	String format(Object object);

}
