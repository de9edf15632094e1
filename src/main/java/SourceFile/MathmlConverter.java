/*
 * Cuts one [mathml ...]...[/mathml] span out of text and renders it to a PNG image chunk with
 * JEuclid. renderChunk splits the input into the text before the span, the span itself and the
 * text after it. When the closing marker is not yet in the current text, it pulls further tokens
 * from the tokenizer. It reports the surrounding pieces through two builders supplied by the
 * caller. normalizeMathml turns the span into a single <math> document before parsing, and
 * hasMathml is the check callers make before each call.
 */
package SourceFile;

import com.lowagie.text.Chunk;
import com.lowagie.text.Image;

import java.awt.Dimension;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.stream.StreamSource;

import net.sourceforge.jeuclid.context.LayoutContextImpl;
import net.sourceforge.jeuclid.context.Parameter;
import net.sourceforge.jeuclid.converter.Converter;
import net.sourceforge.jeuclid.parser.Parser;

import org.jetbrains.annotations.NonNls;
import org.xml.sax.SAXException;

public class MathmlConverter {

	@NonNls
	private static final Pattern MATHML_SIZE_PATTERN = Pattern.compile("^\\[mathml(?: +block)? +size=(\\d*\\.?\\d+)(?: +block)?]");
  @NonNls
  private static final Pattern MATHML_BLOCK_PATTERN = Pattern.compile("^\\[mathml(?: +size=[\\.\\d]+)? +block(?: +size=[\\.\\d]+)?]");

  public static Chunk renderChunk(
      String text,
      final StringTokenizer textToken,
      final FontSet fontSet,
      final StringBuilder preMathText,
      final StringBuilder postMathText) {
    String token = "";
    final StringBuilder sb = new StringBuilder(text);

    // Callers first check hasMathml, so a "[mathml" marker exists; text before it goes to
    // preMathText and is cut off here.
    if (!text.startsWith("[mathml")){
      preMathText.append(sb.substring(0,sb.indexOf("[mathml")));
      sb.delete(0,sb.indexOf("[mathml"));
      text = sb.toString();
    }
    final String mathmlString;


    if (!text.contains("[/mathml]")) {
      // Each token is appended only when the next one is fetched, so the loop ends holding the
      // token with the closing marker, which is split below.
      while (textToken.hasMoreTokens() && !token.contains("[/mathml]")) {
        sb.append(token);
        token = textToken.nextToken();
      }
      // If the tokens run out first, all collected text replaces postMathText and no chunk is
      // returned.
      if (!token.contains("[/mathml]")) {
        sb.append(token);
        postMathText.delete(0,postMathText.length());
        postMathText.append(sb.toString());
        return null;
      }
      sb.append(token.substring(0, token.indexOf("[/mathml]") + "[/mathml]".length()));
      mathmlString = sb.toString();
      // Whatever followed the closing marker in that token is left for the caller as post-math
      // text.
      postMathText.append(token.substring(
          token.indexOf("[/mathml]") + "[/mathml]".length(), token.length()));

    } else {
      mathmlString = sb.substring(0, sb.indexOf("[/mathml]") + "[/mathml]".length());
      sb.delete(0, sb.indexOf("[/mathml]") + "[/mathml]".length());
      if (sb.length() > 0) {
        postMathText.delete(0,postMathText.length());
        postMathText.append(sb.toString());
      }
    }

		// The formula is rendered at four times the target size and later drawn at a quarter of
		// its pixel size; a marker factor multiplies this, so size=1.5 renders at 6 times the font
		// size and draws at 1.5 times it.
		float sizeMod = 4f;

    final Matcher sizeMatcher = MATHML_SIZE_PATTERN.matcher(mathmlString);
    if (sizeMatcher.find()) {
      try {
        sizeMod *= Float.parseFloat(sizeMatcher.group(1));
      } catch (NumberFormatException ignore) {
      }
    }

    final StringBuilder mathML = normalizeMathml(new StringBuilder(mathmlString));

    try (ByteArrayOutputStream raw = new ByteArrayOutputStream();
         BufferedOutputStream output = new BufferedOutputStream(raw)) {
      final LayoutContextImpl context = new LayoutContextImpl(new LayoutContextImpl(LayoutContextImpl.getDefaultLayoutContext()));
      context.setParameter(Parameter.FONTS_SERIF, fontSet.getFontNames());
      context.setParameter(Parameter.FONTS_SANSSERIF, fontSet.getFontNames());
      context.setParameter(Parameter.MATHSIZE, fontSet.getSize() * sizeMod);
      context.setParameter(Parameter.ANTIALIAS, true);

      final Dimension d = Converter.getInstance().convert(
          Parser.getInstance().parse(new StreamSource(new StringReader(mathML.toString()))),
	        output,
	        "image/png",
	        context);

      final Image image = Image.getInstance(raw.toByteArray());
      final float h = d.height / 4f;
      // Lowers the image so its middle sits near half the font height, with 72/96 converting
      // 96-per-inch pixels to points; a drawn height of 20 and font size 12 give -10 + 4.5 = -5.5.
      return PdfTextUtil.createScaledImageChunk(image, d.width / 4f, h,
	      -h / 2f + fontSet.getSize() / 2f * 72f / 96f);
    } catch (IOException | SAXException e) {
      // After printing the error the method falls through and returns null.
      e.printStackTrace();
    }
    return null;
  }

  /**
   * True only when an opening marker precedes the first closing marker and the first "]" after it
   * lies past index 0 and before that closer; "[mathml]x[/mathml]" has the bracket at 7 and the
   * closer at 9.
   */
  public static boolean hasMathml(final String text) {
    final int start = findBracketEnd(text.indexOf("[mathml"), new StringBuilder(text));
    return text.contains("[mathml") &&
           text.contains("[/mathml]") &&
           text.indexOf("[mathml") < text.indexOf("[/mathml]") &&
           start < text.indexOf("[/mathml]") &&
           start > 0;
  }

  /**
   * Replaces any existing &lt;math&gt; tags with a single &lt;math&gt; root whose display mode follows the
   * [mathml ... block] marker, and strips the [mathml ...] / [/mathml] markers.
   */
  public static StringBuilder normalizeMathml(final StringBuilder mathML) {
    // An opening tag with no later '>' loses just its five "<math" characters, so every pass
    // shrinks the text and the loop ends.
    while (mathML.toString().contains("<math")) {
      final int start = mathML.indexOf("<math");
      final int end = findTagEnd(start, mathML);
      if (end > start) {
        mathML.delete(start, end + 1);
      }else{
        mathML.delete(start,start+5);
      }
    }

    // Display mode is read from the marker before any marker is stripped.
    if (MATHML_BLOCK_PATTERN.matcher(mathML.toString()).find()) {
      mathML.insert(0, "<math display=\"block\">");
	} else {
      mathML.insert(0, "<math display=\"inline\">");
	}

    // Every closing </math> is removed and exactly one is appended, giving a single root.
    while (mathML.toString().contains("</math>")) {
		int start = mathML.indexOf("</math>");
      mathML.delete(start, start+7);
	}
    mathML.append("</math>");

    // A pair that cannot be stripped moves mathmlTagsStart past its closer, and the loop test only
    // searches the text after that offset, so the loop ends once no later closer remains.
    int mathmlTagsStart = 0;

    // Worked case: "[mathml block]<mi>x</mi>[/mathml]" arrives here wrapped in <math
    // display="block">...</math>, and one pass strips both markers, leaving <math
    // display="block"><mi>x</mi></math>.
    while (mathML.toString().contains("[mathml") && mathML.subSequence(mathmlTagsStart, mathML.length()).toString().contains("[/mathml]")) {
      final int start = mathML.indexOf("[mathml");
      final int end = findBracketEnd(start, mathML);
      final int endTags = mathML.indexOf("[/mathml]") + mathmlTagsStart;

      if(end > start && endTags > end) {
        mathML.delete(start, end + 1);
        final int startTags = mathML.indexOf("[/mathml]");
        mathML.delete(startTags, startTags + "[/mathml]".length());
      } else {
        // Skip over malformed selection
        mathmlTagsStart = endTags + "[/mathml]".length();
      }
    }

    return mathML;
  }

  private static int findTagEnd(final int start, final StringBuilder string) {
    return string.indexOf(">", start);
  }

  private static int findBracketEnd(final int start, final StringBuilder string) {
    return string.indexOf("]", start);
  }
}
