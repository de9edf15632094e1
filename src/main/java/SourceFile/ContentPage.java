package SourceFile;

/**
 * Seite, deren Ansichten einen Zähler füllen, der in der Seitenleiste als Legende erscheint.
 */
public interface ContentPage {

	/**
	 * @return Zähler der Seite, oder <code>null</code>
	 */
	ValueCounter getContent();
}
