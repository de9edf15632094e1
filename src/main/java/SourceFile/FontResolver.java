/*
 * Resolves font names, primary or fallback, from an optional source, and AWT fonts by name and
 * size.
 */
package SourceFile;

import java.awt.Font;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public interface FontResolver {

  List<String> resolveFallbackFontNames(@Nullable Object fontSource);

  List<String> resolveFontNames(@Nullable Object fontSource);

  Font getFont(String fontName, int fontSize);
}
