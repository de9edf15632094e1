package SourceFile;

import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.FontSelector;

/**
 * The fonts of a {@link FontSet} for PDF text: each character is set in the first font that has a
 * glyph for it.
 */
public class FontCollection extends FontSelector {

    /** The base font of the first font added, or null while there is none. */
    public BaseFont getBaseFont() {
        if (fonts.isEmpty()) {
            return null;
        }
        return fonts.get(0).getBaseFont();
    }
}
