package SourceFile;

public interface PageChangeListener {

	/**
	 * pop is true when the page was reached by going back.
	 */
	void onPageChanged(FormPanel p, FormPanel oldPage, boolean pop);

	void onCurrentSet(SubsetFilter currRef);

	void onCurrentCleared(SubsetFilter oldCurrentItem);
}
