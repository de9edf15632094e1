package SourceFile;

/**
 * Ein Einblick über die Gruppen ist zur Darstellung von im Kontext von Gruppen
 * verorteten Aussagen notwendig.
 * 
 * 
 */
public interface GroupProvider {

	/**
	 * Greift auf die Gruppendefinition zu.
	 * 
	 * @return Gruppendefinition
	 */
	SubsetFilter getGroup();
}
