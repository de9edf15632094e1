package SourceFile;

/**
 * Line height of PDF paragraphs as a percentage of the font size; 120 gives 1.2 times the size.
 */
public class LeadingProvider {
	private final int percent;

	public LeadingProvider(int percent) {
		this.percent = percent;
	}

	public float getLeading(FontSet font) {
		return font.getSize() * percent / 100.0F;
	}
}
