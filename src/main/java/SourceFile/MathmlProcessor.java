/*
 * Handles formulas written as markers in text. preprocess converts [math ...]LaTeX[/math] spans to
 * [mathml ...]MathML[/mathml] with SnuggleTeX, carrying the size and block attributes over.
 * process repeatedly hands each remaining [mathml] span to MathmlConverter and collects plain text
 * and image chunks as TextRuns. One SnuggleEngine is created lazily and shared, and each
 * conversion opens its own session.
 */
package SourceFile;

import com.lowagie.text.Chunk;

import java.io.IOException;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

import uk.ac.ed.ph.snuggletex.SnuggleEngine;
import uk.ac.ed.ph.snuggletex.SnuggleInput;
import uk.ac.ed.ph.snuggletex.SnuggleSession;

public class MathmlProcessor implements TextProcessor {
  private static final Logger logger = Logger.getLogger(TextProcessor.class.getName());
  @NonNls
  private static final Pattern MATHML_PATTERN = Pattern.compile("\\[mathml((?:(?: +size=[\\.\\d]+)|(?: +block)){0,2})\\](.*?)\\[/mathml\\]", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  @NonNls
  private static final Pattern MATH_PATTERN = Pattern.compile("\\[math((?:(?: +size=[\\.\\d]+)|(?: +block)){0,2})\\](.*?)\\[/math\\]", Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  private static SnuggleEngine engine;
  @NonNls
  private static final Pattern SIZE_PATTERN = Pattern.compile("size=(\\d*\\.?\\d+)");
  private static final Pattern MN_PATTERN = Pattern.compile("<mn>(\\d+),(\\d+)</mn>");

  /**
   * Escapes &, ", < and > inside every [mathml] span, markers included, and leaves surrounding
   * text alone; "a<b" inside a span becomes "a&lt;b".
   */
  public static String escapeMathmlAttributes(final String text) {
    final Matcher matcher = MATHML_PATTERN.matcher(text);
    final StringBuffer sb = new StringBuffer();
    while (matcher.find()) {
      String mathml = matcher.group();
      // replaceEach substitutes in a single pass, so the "&amp;" it produces is not escaped again.
      mathml = StringUtils.replaceEach(mathml, new String[]{"&", "\"", "<", ">"}, new String[]{"&amp;", "&quot;", "&lt;", "&gt;"});
      // quoteReplacement stops any $ or \ in the span from being read as group references.
      matcher.appendReplacement(sb, Matcher.quoteReplacement(mathml));
    }
    matcher.appendTail(sb);
    return sb.toString();
  }

  @Override
  public @NotNull String process(final FontSet fontSet,
                                 final StringTokenizer tokenizer,
                                 String text,
                                 final List<TextRun> textRuns) {
    // Each pass emits the text before a span, then the span's chunk, and continues on the text
    // after it; text with no complete span left is returned.
    while (MathmlConverter.hasMathml(text)) {
      final StringBuilder preMathText = new StringBuilder();
      final StringBuilder postMathText = new StringBuilder();
      final Chunk chunk = MathmlConverter.renderChunk(text, tokenizer, fontSet, preMathText, postMathText);
      if (preMathText.length() > 0) {
        textRuns.add(new TextRun(preMathText.toString()));
      }
      textRuns.add(new TextRun(chunk));
      text = postMathText.toString();
    }
    return text;
  }

  @Override
  public String preprocess(final String text) {
    String result = text;
    Matcher texMatcher = MATH_PATTERN.matcher(result);
    while (texMatcher.find()) {
      String size = null;
      boolean block = false;
      // Attributes reduce to a size string: " size=1.5 block" sets block and leaves "size=1.5",
      // and anything that is not exactly size=N is dropped.
      String group = texMatcher.group(1);
      if (null != group) {
        if (group.contains("block")) {
          block = true;
          group = group.replaceAll("block", "");
        }
        group = group.replaceAll(" ", "");
        if (SIZE_PATTERN.matcher(group).matches()) {
          size = group;
        }
      }
      // replaceFirst works from the start and a fresh matcher is made on the new text, so each
      // pass converts the first remaining span; generated "[mathml" markers don't match because
      // "ml" follows "math".
      result = texMatcher.replaceFirst(Matcher.quoteReplacement(toMathml(texMatcher.group(2), size, block)));
      texMatcher = MATH_PATTERN.matcher(result);
    }
    return result;
  }

  /**
   * Wraps the sanitized LaTeX in a math or displaymath environment and converts it to XML; if
   * parsing throws, the error is logged and an empty string without markers is returned.
   */
  private static String toMathml(final String text, final String size, final boolean block) {
    final SnuggleSession session = getEngine().createSession();
    String parseInput = LatexSanitizer.sanitize(text);
    if (block) {
      parseInput = "\\begin{displaymath}" + parseInput + "\\end{displaymath}";
    } else {
      parseInput = "\\begin{math}" + parseInput + "\\end{math}";
    }
    String result = "";
    try {
      session.parseInput(new SnuggleInput(parseInput));
      result = session.buildXMLString();
    } catch (IOException e) {
      logger.log(Level.SEVERE, "", e);
    }
    if (!result.isEmpty()) {
      // Splits a comma decimal into three parts: <mn>3,14</mn> becomes
      // <mn>3</mn><mi>,</mi><mn>14</mn>.
      final Matcher matcher = MN_PATTERN.matcher(result);
      if (matcher.find()) {
        result = matcher.replaceAll("<mn>$1</mn><mi>,</mi><mn>$2</mn>");
      }
      // size already holds "size=N", so block with size=2 gives "[mathml size=2 block]".
      String prefix = "[mathml";
      if (null != size) {
        prefix += " " + size;
      }
      if (block) {
        prefix += " block";
      }
      prefix += "]";
      result = prefix + result + "[/mathml]";
    }
    return result;
  }

  /**
   * Synchronized so that concurrent first calls create only one engine.
   */
  private static synchronized SnuggleEngine getEngine() {
    if (null == engine) {
      engine = new SnuggleEngine();
    }
    return engine;
  }
}
