/*
 * Holder for a Word style ID, as handed out by WordStyles.
 */
package SourceFile;

public class StyleReference {

  private String styleId;

  StyleReference(String styleId) {
    this.styleId = styleId;
  }

  public String getStyleId() {
    return styleId;
  }
}
