/*
 * Docx4J exception raised when a template lacks required styles, carrying the list of missing
 * style names alongside the message.
 */
package SourceFile;

import java.util.List;

import org.docx4j.openpackaging.exceptions.Docx4JException;

public class MissingStylesException extends Docx4JException {
  List<String> missingStyles;

  public MissingStylesException(String message, List<String> missingStyles) {
    super(message);
    this.missingStyles = missingStyles;
  }
}
