/*
 * Notified by NavigationController when pages are pushed or popped and when the current filter is
 * set or cleared.
 */
package SourceFile;

public interface PageChangeListener {

	void onPageChanged(FormPanel newPage, FormPanel oldPage, boolean pop);

	void onCurrentSet(SubsetFilter current);

	void onCurrentCleared(SubsetFilter oldCurrent);
}
