/*
 * Extends GroupDriver with a callback that receives the whole changed SubsetFilter.
 */
package SourceFile;

public interface GroupListener extends GroupDriver {

	public void onDataChanged(SubsetFilter subsets);

}
