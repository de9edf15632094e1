/*
 * Told the index of the counted value whose count just changed.
 */
package SourceFile;

public interface CounterListener {

	void onChange(int index);
}
