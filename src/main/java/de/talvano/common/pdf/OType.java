package de.talvano.common.pdf;

/**
 * An object that can be written into a PDF as text.
 */
public interface OType {
	String getLabel();
}
