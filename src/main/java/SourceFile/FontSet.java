/*
 * Describes a font by its names, size, style and optional color, and turns it into the font
 * objects used for PDF output. The static of(...) factories resolve names through the layout
 * settings when given a source object. They then return one shared instance per distinct
 * combination, so equal requests reuse one lazily built FontCollection. getFontCollection fills
 * that collection once, in a fixed order: an optional external font file, the named fonts, then
 * Symbol, a DejaVu Sans font file and a CJK font. createFontMapper and getAwtFont expose the same
 * names to graphics rendering paths.
 */
package SourceFile;

import com.lowagie.text.DocumentException;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.DefaultFontMapper;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.Nullable;

public class FontSet {

  private static final Logger logger = Logger.getLogger(FontSet.class.getName());
  private final List<String> fontNames;
  private final float size;
  private final int style;
  private final Color color;
  private FontCollection fontCollection;

  /**
   * Keyed by the joined names, size, style and, when present, color, so a FontSet is built once
   * per key; entries are never removed.
   */
  private static final Map<String, FontSet> CACHE = new HashMap<>();

  private FontSet(final List<String> fontNames, final float size, final int style, final Color color) {
    this.fontNames = fontNames;
    this.size = size;
    this.style = style;
    this.color = color;
  }

  public static FontSet of(final float size, final int style) {
    return of((Object) null, size, style);
  }

  public static FontSet of(@Nullable final Object fontSource, final float size, final int style) {
    final List<String> fontNames = PdfTextUtil.getLayoutSettings().resolveFontNames(fontSource);
    return of(fontNames, size, style);
  }

  public static FontSet of(final List<String> fontNames, final float size, final int style) {
    return of(fontNames, size, style, null);
  }

  public static FontSet of(final List<String> fontNames, final float size, final int style, @Nullable final Color color) {
    // Example: names [A, B], size 10, style 1 and no color give the key "A_B_10.0_1"; because the
    // float is formatted, 10 and 10.0 produce the same key.
    final String cacheKey = StringUtils.join(fontNames, '_') + "_" + size + "_" + style + (color == null ? "" : "_" + color);
    if (null == CACHE.get(cacheKey)) {
      CACHE.put(cacheKey, new FontSet(fontNames, size, style, color));
    }
    return CACHE.get(cacheKey);
  }

  /**
   * Styles combine by bitwise OR, so this can add flags but never clear them: BOLD (1) added to an
   * ITALIC (2) set gives 3, and the color is kept.
   */
  public static FontSet withStyle(final FontSet fontSet, final int style) {
    return of(fontSet.fontNames, fontSet.size, fontSet.style | style, fontSet.color);
  }

  /**
   * Same OR rule as withStyle, but the color argument replaces the existing one.
   */
  public static FontSet withStyleAndColor(final FontSet fontSet, final int style, final Color color) {
    return of(fontSet.fontNames, fontSet.size, fontSet.style | style, color);
  }

  public FontCollection getFontCollection() {
    if (null == fontCollection) {
      fontCollection = new FontCollection();

      // Add external font first if available
      final File externalFont = FontFileLocator.locate();
      if (externalFont != null) {
        addFontFile(externalFont.getAbsolutePath());
      }

      for (String fontName : fontNames) {
        // Helvetica is requested unembedded; every other name is embedded.
        final boolean embedded = !fontName.equals("Helvetica");
        try {
          Font font = FontFactory.getFont(fontName, BaseFont.IDENTITY_H, embedded, this.size, this.style, this.color);
          // Fonts without a base font are skipped, so the collection holds only usable fonts.
          if (font.getBaseFont() != null) {
            clearEmbeddedStyle(font);
            fontCollection.addFont(font);
          }
        } catch (ExceptionConverter ee) {
            // When Identity-H is not supported for this font, the factory wraps an
            // UnsupportedEncodingException and the font is retried with the default encoding; any
            // other wrapped exception propagates.
            if (ee.getException() != null && ee.getException() instanceof UnsupportedEncodingException) {
                final Font font = FontFactory.getFont(fontName, FontFactory.defaultEncoding, embedded, size, style, color);
                if (font.getBaseFont() != null) {
                    clearEmbeddedStyle(font);
                    fontCollection.addFont(font);
                }
            } else {
                throw ee;
            }
        }
      }
      // These three are appended after the named fonts whatever was resolved above.
      fontCollection.addFont(FontFactory.getFont("Symbol", this.size, this.style, this.color));
      addFontFile("de/talvano/common/DejaVuSans.ttf");
      fontCollection.addFont(FontFactory.getFont("STSongStd-Light", "UniGB-UCS2-H", this.size, this.style, this.color));
    }

    return fontCollection;
  }

    /**
     * Clears the bold/italic style flags that the base font's PostScript name already
     * provides, so they are not applied a second time on top of already-styled glyphs.
     */
    private void clearEmbeddedStyle(final Font font) {
        if (!font.isBold() && !font.isItalic()) {
            return;
        }
        final BaseFont baseFont = font.getBaseFont();
        if (baseFont == null) {
            return;
        }
        final int fontType = baseFont.getFontType();
        // Only Type 1, CJK and Unicode TrueType base fonts are adjusted; other font types keep
        // their flags.
        if (fontType != BaseFont.FONT_TYPE_T1 && fontType != BaseFont.FONT_TYPE_CJK && fontType != BaseFont.FONT_TYPE_TTUNI) {
            return;
        }
        // Example: style BOLD|ITALIC (3) with a PostScript name containing "boldoblique" gives
        // mask 3 and leaves style 0; a name containing only "bold" leaves ITALIC (2).
        final String ps = baseFont.getPostscriptFontName().toLowerCase(Locale.ROOT);
        int mask = 0;
        if (ps.contains("bold")) {
            mask |= Font.BOLD;
        }
        if (ps.contains("italic") || ps.contains("oblique")) {
            mask |= Font.ITALIC;
        }
        font.setStyle(font.getStyle() & ~mask);
    }

    /**
     * Needs fontCollection to exist, so it is only called inside getFontCollection; an unreadable
     * file is logged and left out instead of failing the whole collection.
     */
    private void addFontFile(final String fontFile) {
        try {
            final BaseFont baseFont =
                    BaseFont.createFont(fontFile, BaseFont.IDENTITY_H, true);

            fontCollection.addFont(new Font(baseFont, size, style, color));
        } catch (DocumentException | IOException ex) {
            logger.log(Level.SEVERE, "Could not add font from file: " + fontFile, ex);
        }
    }

  /**
   * Scales the size by 1.43 (10 becomes 14.3), replaces the style with BOLD rather than ORing it
   * in, and drops any color.
   */
  public FontSet asBoldHeading() {
    return FontSet.of(fontNames, size * 1.43f, Font.BOLD);
  }

  public float getSize() {
    return size;
  }

  public List<String> getFontNames() {
    return fontNames;
  }

  public int getStyle() {
    return style;
  }

  /**
   * Registers each name as unembedded and sets Identity-H only when the factory can load the font
   * with it; otherwise the parameters keep their default encoding. Symbol and the CJK font get
   * fixed encodings, matching getFontCollection.
   */
  public DefaultFontMapper createFontMapper() {
    final DefaultFontMapper mapper = new DefaultFontMapper();

    for (String fontName : fontNames) {
      final DefaultFontMapper.BaseFontParameters params = new DefaultFontMapper.BaseFontParameters(fontName);
      params.embedded = false;
      try {
        // The loaded font is discarded; this call only tests whether Identity-H works.
        FontFactory.getFont(fontName, BaseFont.IDENTITY_H);
        params.encoding = BaseFont.IDENTITY_H;
      } catch (ExceptionConverter ee) {
        if (ee.getException() == null || !(ee.getException() instanceof UnsupportedEncodingException)) {
          throw ee;
        }
      }
      mapper.putName(fontName, params);
    }
    DefaultFontMapper.BaseFontParameters params = new DefaultFontMapper.BaseFontParameters("Symbol");

    params.encoding = BaseFont.CP1252;
    params.embedded = false;

    mapper.putName("Symbol", params);
    params = new DefaultFontMapper.BaseFontParameters("STSongStd-Light");
    params.encoding = "UniGB-UCS2-H";
    params.embedded = false;
    mapper.putName("STSongStd-Light", params);
    return mapper;
  }

  /**
   * fontIndex must lie between 0 and getFontNameCount() - 1; an empty or null list and an
   * out-of-range index fail with different messages.
   */
  public java.awt.Font getAwtFont(final int fontIndex, final int fontSize) {
    if (null != fontNames && !fontNames.isEmpty()) {
      if (fontIndex >= 0 && fontIndex < fontNames.size()) {
        return PdfTextUtil.getLayoutSettings().getFont(fontNames.get(fontIndex), fontSize);
      }
      throw new IllegalStateException("bad font name index");
    }
    throw new IllegalStateException("no font names");
  }

  /**
   * Builds the font collection on first use.
   */
  public BaseFont getBaseFont() {
    return getFontCollection().getBaseFont();
  }

  public int getFontNameCount() {
    return null == fontNames ? 0 : fontNames.size();
  }
}
