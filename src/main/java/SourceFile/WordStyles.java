/*
 * Resolves the template styles that reports need from a docx4j Word package, matching them by name
 * regardless of case, and caches the result on the package. forPackage loads the styles on first
 * use and fails with MissingStylesException, listing every required name the template lacks.
 * Otherwise it stores the result in the package's user data so later calls reuse it. The getters
 * then hand out StyleReference objects carrying the template's style IDs.
 */
package SourceFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.wml.Style;
import org.jetbrains.annotations.NotNull;

public class WordStyles {
  public static final List<String> REQUIRED_STYLE_NAMES = List.of(
      "Auswertung Standard", "Auswertung Überschrift", "Auswertung Unterüberschrift",
      "Auswertung Kodierte Antworten", "Auswertung Fragetext", "Auswertung Antworttext",
      "Auswertung Freitextkommentar","Auswertung Tabellenüberschrift", "", "Auswertung Fußzeile");

  /**
   * Keys are lower-cased style names; values hold the matching template style ID.
   */
  HashMap<String, StyleReference> stylesByName = new HashMap<>();

  private static WordStyles loadStyles(WordprocessingMLPackage wmlp) {
      List<Style> styles = wmlp.getMainDocumentPart().getStyleDefinitionsPart().getJaxbElement().getStyle();
      WordStyles styleObjects = new WordStyles();
    // Both sides are lower-cased, so a template style named "auswertung standard" matches
    // "Auswertung Standard".
    final List<String> lower = REQUIRED_STYLE_NAMES.stream().map((s) -> s.toLowerCase()).collect(Collectors.toList());
    for (Style style : styles) {
        String styleName = style.getName().getVal().toLowerCase();
        // When several template styles share a name, the first one in the definitions list wins.
        if( lower.contains(styleName) && !styleObjects.stylesByName.containsKey(styleName))
              styleObjects.stylesByName.put(styleName, new StyleReference(style.getStyleId()));
      }
      return styleObjects;
    }

    /**
     * Gets all styles for the provided template
     *
     * @throws MissingStylesException if required styles are missing in the template
     */
    public static WordStyles forPackage(WordprocessingMLPackage wmlp) throws MissingStylesException {
      // Returns the cached result from an earlier call. A failed load is never cached, so for an
      // incomplete template the check repeats on every call.
      WordStyles result = (WordStyles) wmlp.getUserData("");
      if (result == null) {
        result = loadStyles(wmlp);
        List<String> missingStyles = result.getMissingStyles();
        if (missingStyles.size() > 0)
          throw new MissingStylesException("Not all neccesary styles are available in the template! following styles are missing:"
              + String.join(",", missingStyles), missingStyles);
        wmlp.setUserData("", result);
      }
      return result;
    }

    @NotNull
    public List<String> getMissingStyles() {
      // Returns names in their original spelling and list order, lower-casing only for the lookup;
      // the list is empty when all are present.
      List<String> result = new ArrayList<String>();
      for (String styleName : REQUIRED_STYLE_NAMES) {
        if (!stylesByName.containsKey(styleName.toLowerCase()))
          result.add(styleName);
      }
      return result;
    }

    private StyleReference getStyle(String name) {
      // Throws IllegalArgumentException for a name that was not found. For an instance returned by
      // forPackage, all required names are present.
      if (!stylesByName.containsKey(name.toLowerCase()))
        throw new IllegalArgumentException();
      return stylesByName.get(name.toLowerCase());
    }

    public StyleReference getStandardStyle() {
      return getStyle("Auswertung Standard");
    }

    public StyleReference getHeadingStyle() {
      return getStyle("Auswertung Überschrift");
    }

    public StyleReference getSubheadingStyle() {
      return getStyle("Auswertung Unterüberschrift");
    }

    public StyleReference getCommentStyle() {
      return getStyle("Auswertung Freitextkommentar");
    }
  }
