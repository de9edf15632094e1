/*
 * Builds and edits WordprocessingML content through docx4j: loading a template package, turning
 * lightweight text markup into paragraphs and runs, embedding PNG images, and shaping tables,
 * cells and paragraph properties. Text flows from appendParagraphs or parseParagraphs, which split
 * on newlines, through buildParagraph, which reads a line prefix, and parseRuns, which turns
 * bracket tags into formatted runs built by buildRun. A static drawing id counter and a single
 * ObjectFactory are shared by every call. loadDocument clears the body and resets the counter, so
 * content for a package is built after it. saveDocument stamps the creation date and rewrites soft
 * hyphens before writing the file.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.xml.bind.JAXBException;

import lombok.SneakyThrows;

import one.util.streamex.StreamEx;

import org.apache.commons.lang3.tuple.Pair;
import org.docx4j.Docx4jProperties;
import org.docx4j.XmlUtils;
import org.docx4j.dml.wordprocessingDrawing.Inline;
import org.docx4j.docProps.core.CoreProperties;
import org.docx4j.docProps.core.dc.terms.W3CDTF;
import org.docx4j.model.structure.PageDimensions;
import org.docx4j.model.structure.SectionWrapper;
import org.docx4j.model.table.TblFactory;
import org.docx4j.openpackaging.exceptions.Docx4JException;
import org.docx4j.openpackaging.exceptions.InvalidFormatException;
import org.docx4j.openpackaging.packages.WordprocessingMLPackage;
import org.docx4j.openpackaging.parts.DocPropsCorePart;
import org.docx4j.openpackaging.parts.WordprocessingML.BinaryPartAbstractImage;
import org.docx4j.openpackaging.parts.WordprocessingML.MainDocumentPart;
import org.docx4j.openpackaging.parts.WordprocessingML.NumberingDefinitionsPart;
import org.docx4j.wml.BooleanDefaultTrue;
import org.docx4j.wml.CTBorder;
import org.docx4j.wml.CTShd;
import org.docx4j.wml.CTTabStop;
import org.docx4j.wml.ContentAccessor;
import org.docx4j.wml.Document;
import org.docx4j.wml.Drawing;
import org.docx4j.wml.Jc;
import org.docx4j.wml.JcEnumeration;
import org.docx4j.wml.ObjectFactory;
import org.docx4j.wml.P;
import org.docx4j.wml.PPr;
import org.docx4j.wml.PPrBase;
import org.docx4j.wml.R;
import org.docx4j.wml.RPr;
import org.docx4j.wml.STBorder;
import org.docx4j.wml.STShd;
import org.docx4j.wml.STTabJc;
import org.docx4j.wml.Tabs;
import org.docx4j.wml.Tbl;
import org.docx4j.wml.TblGrid;
import org.docx4j.wml.TblGridCol;
import org.docx4j.wml.TblWidth;
import org.docx4j.wml.Tc;
import org.docx4j.wml.TcPr;
import org.docx4j.wml.TcPrInner;
import org.docx4j.wml.Text;
import org.docx4j.wml.Tr;
import org.docx4j.wml.U;
import org.docx4j.wml.UnderlineEnumeration;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DocxHelper {

  private static final Logger logger = Logger.getLogger(DocxHelper.class.getName());
  /**
   * Counter for drawing ids handed to docx4j; each image consumes two consecutive values. It is
   * static and shared by every package in the JVM, and only resetDocument sets it back to 1.
   */
  private static int nextId = 1;

  static {
    // Runs once at class load: it stops docx4j from configuring Log4j itself and lets only SEVERE
    // records from the org.docx4j logger through.
    Docx4jProperties.setProperty("docx4j.Log4j.Configurator.disabled", true);
    Logger.getLogger("org.docx4j").setLevel(Level.SEVERE);
  }

  /**
   * Single factory for every WordprocessingML element created here; getFactory exposes it so
   * callers build elements the same way.
   */
  private static final ObjectFactory factory = new ObjectFactory();

  public static ObjectFactory getFactory() {
    return factory;
  }

  /**
   * Encodes the image as PNG in memory, registers it as an image part of the package and returns
   * an inline drawing for it. A widthMm of -1 keeps docx4j's natural size; any other value is
   * converted with toTwips and passed as the width, e.g. 50 mm becomes 2834. The two ids come from
   * nextId, so the first image after a reset gets 1 and 2, the next 3 and 4. SneakyThrows lets the
   * checked exceptions escape undeclared.
   */
  @SneakyThrows
  public static Inline createImageInline(BufferedImage image, WordprocessingMLPackage wmlp, int widthMm) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    ImageIO.write(image, "png", out);

    BinaryPartAbstractImage imagePart = BinaryPartAbstractImage.createImagePart(wmlp, out.toByteArray());
    final Inline inline;
    if (widthMm == -1) {
      inline = imagePart.createImageInline(null, null, nextId++, nextId++, false);
    } else {
      inline = imagePart.createImageInline(null, null, nextId++, nextId++, toTwips(widthMm), false);
    }
    return inline;
  }

  /**
   * Inserts the image at its natural size by passing the -1 width marker that createImageInline
   * checks for.
   */
  public static P createImageParagraph(BufferedImage image, WordprocessingMLPackage wmlp, JcEnumeration alignment) throws Docx4JException {
    return createImageParagraph(image, -1, wmlp, alignment);
  }

  public static P createImageParagraph(BufferedImage image, int widthMm, WordprocessingMLPackage wmlp, JcEnumeration alignment) throws Docx4JException {
    // Any failure, including the exceptions let through by SneakyThrows in createImageInline, is
    // wrapped in a Docx4JException, so callers handle one checked type.
    try {
      return createInlineParagraph(createImageInline(image, wmlp, widthMm), alignment);
    } catch (Throwable e) {
      throw new Docx4JException("Could not create image", e);
    }
  }

  /**
   * Uses 56.6928 twips per millimetre (1440 per inch divided by 25.4) and truncates, so 10 mm
   * gives 566 rather than 567.
   */
  public static long toTwips(float widthMm) {
    return (long) (widthMm * 56.6928f);
  }

  /**
   * Nests the inline in a drawing inside a single run of a new paragraph; a null alignment leaves
   * the paragraph without a justification element.
   */
  public static P createInlineParagraph(Inline inline, JcEnumeration alignment) {
    final P paragraph = factory.createP();

    final R run = factory.createR();
    paragraph.getContent().add(run);

    final Drawing drawing = factory.createDrawing();
    run.getContent().add(drawing);

    drawing.getAnchorOrInline().add(inline);
    if (alignment != null) {
      PPr pPr = getOrCreatePPr(paragraph);
      Jc jc = factory.createJc();
      jc.setVal(alignment);
      pPr.setJc(jc);
    }
    return paragraph;
  }

  /**
   * @return die neu hinzugefügten Absätze.
   */
  public static List<P> appendParagraphs(ContentAccessor dest, String text, StyleReference style, WordStyles styles) {
    // Defaults to left alignment and no page break.
    return appendParagraphs(dest, text, style, styles, JcEnumeration.LEFT);
  }

  public static List<P> appendParagraphs(ContentAccessor dest, String text, StyleReference style, WordStyles styles, JcEnumeration align) {
    return appendParagraphs(dest, text, style, styles, false, align);
  }

  /**
   * Parses the whole text into paragraphs first, then appends them in order to dest. Only the
   * first paragraph gets the page break, and when the text yields no paragraphs nothing is added
   * and no break is set. The returned list holds the same paragraph objects that were added, so
   * later changes to them show in dest.
   */
  public static List<P> appendParagraphs(ContentAccessor dest, String text, StyleReference style, WordStyles styles, boolean withPageBreak, JcEnumeration align) {
    boolean firstP = true;

    List<P> ps = parseParagraphs(text, style, styles, align);

    for (P p : ps) {
      if (firstP && withPageBreak) {
        setPageBreakBefore(p);
      }
      firstP = false;
      dest.getContent().add(p);
    }

    return ps;
  }

  /**
   * Empties the body list of the main part; other parts of the package, such as styles, are not
   * touched. It then makes sure a numbering part exists for the paragraphs built by setNumbering
   * and restarts the drawing id counter.
   */
  private static WordprocessingMLPackage resetDocument(WordprocessingMLPackage doc) {
    doc.getMainDocumentPart().getContent().clear();
    ensureNumbering(doc);
    nextId = 1;
    return doc;
  }

  /**
   * The date is written as text by Stuff.formatDate into a W3CDTF element and replaces any created
   * value in the core properties; the package needs a core properties part.
   */
  public static void setCreatedDate(WordprocessingMLPackage doc, Date date) throws Docx4JException {
    DocPropsCorePart coreProps = doc.getDocPropsCorePart();
    W3CDTF time = new org.docx4j.docProps.core.dc.terms.ObjectFactory().createW3CDTF();
    time.getContent().add(Stuff.formatDate(date));
    ((CoreProperties) coreProps.getContents()).setCreated(time);
  }

  public static void saveDocument(WordprocessingMLPackage wmlp, File f) throws Docx4JException {
    MainDocumentPart mainPart = wmlp.getMainDocumentPart();

    // When the jetty.port system property is set and non-empty, the created date is fixed to the
    // epoch (Date(0)); otherwise the current time is used.
    if (!Stuff.isEmpty(System.getProperty("jetty.port"))) {
      setCreatedDate(wmlp, new Date(0));
    } else {
      setCreatedDate(wmlp, new Date());
    }

    // The main part is marshalled to XML so each soft hyphen (character 173) inside text can be
    // replaced at string level by markup that ends the current text and run, inserts a run holding
    // a w:softHyphen element, and opens a new run and text.
    String xml = XmlUtils.marshaltoString(wmlp.getMainDocumentPart().getContents());
    xml = xml.replaceAll(Character.toString((char) 173), "</w:t></w:r><w:r><w:softHyphen/></w:r><w:r><w:t>");
    try {
      // The edited XML is unmarshalled into a new Document and set on the main part, and the
      // officeDocument shortcut is set to that part again. If unmarshalling fails, the error is
      // logged and the file is saved with the content left as it was.
      mainPart.setJaxbElement((Document) (XmlUtils.unmarshalString(xml)));
      wmlp.setPartShortcut(mainPart,
          "http://schemas.openxmlformats.org/officeDocument/2006/relationships/officeDocument");
    } catch (JAXBException e) {
      logger.log(Level.SEVERE, "DOCX Konnte sonderzeichen nicht umwandeln bei datei:" + f.getAbsoluteFile() + e);
    }
    wmlp.save(f);
  }

  /**
   * @return wmlp main document part is cleared, numbering is ensured and id reset
   */
  public static WordprocessingMLPackage loadDocument(String file) throws Docx4JException {
    // Looks the name up as a classpath resource relative to Stuff's class first. A missing
    // resource throws a Docx4JException inside the try, which the second catch turns into a
    // fallback that loads the same name as a file through Stuff.getFile; a resource that exists
    // but fails to load takes the same fallback. An IOException is rethrown as a Docx4JException
    // carrying only its message, without the cause.
    try (InputStream inputStream = Stuff.class.getResourceAsStream(file)) {
      if (inputStream == null) {
        throw new Docx4JException(file + " nicht gefunden");
      }

      return resetDocument(WordprocessingMLPackage.load(inputStream));
    } catch (IOException e) { // das kommt direkt vom close
      throw new Docx4JException(e.getMessage());
    } catch (Docx4JException e) {
      return resetDocument(WordprocessingMLPackage.load(Stuff.getFile(file)));
    }
  }

  /**
   * Returns the default header of the document's last section; the package must have at least one
   * section, or get(-1) throws.
   */
  public static ContentAccessor getLastSectionHeader(WordprocessingMLPackage wmlp) {
    List<SectionWrapper> sections = wmlp.getDocumentModel().getSections();
    SectionWrapper sw = sections.get(sections.size() - 1);
    return sw.getHeaderFooterPolicy().getDefaultHeader();
  }

  /**
   * Unlike buildParagraph, the text is normalised by Stuff.normalizeText and line prefixes such as
   * :: or ## are not read. Bracket tags are still handled by createRuns, and the whole string
   * becomes one left-aligned paragraph. The returned list is immutable.
   */
  public static List<P> createStyledParagraph(String text, StyleReference style) {
    P p = factory.createP();
    setParagraphStyle(p, style);
    setAlignment(p, JcEnumeration.LEFT);

    p.getContent().addAll(createRuns(Stuff.normalizeText(text)));

    return List.of(p);
  }

  /**
   * Turns text into one paragraph per line, splitting with the newline delimiters returned as
   * tokens. Example: "a\n\nb" gives the tokens a, \n, \n and b; the first \n is skipped and the
   * second becomes an empty paragraph, so three paragraphs result. A leading newline is skipped
   * the same way, and empty text yields an empty list.
   */
  public static List<P> parseParagraphs(String completeText, StyleReference style, WordStyles styles, JcEnumeration align) {
    completeText = completeText.replaceAll(Pattern.quote("[br]"), "\n"); // etwaige nl mit <br> vor dem split gleich zu \n

    List<P> ps = new LinkedList<>();

    // Stuff.replaceMarkers runs before splitting, so its output is split into lines like the rest
    // of the text.
    if (completeText.contains("\uFB16\uFEF5\uA77D"))
      completeText = Stuff.replaceMarkers(completeText);

    StringTokenizer stringTokenizer = new StringTokenizer(completeText, "\n", true);
    boolean inlastNewLine = false;
    while (stringTokenizer.hasMoreTokens()) {
      String t = stringTokenizer.nextToken();

      // Der erste Zeilenumbruch trennt nur die Absätze, jeder weitere ergibt einen leeren Absatz
      if (t.equals("\n")) {
        if (!inlastNewLine) {
          inlastNewLine = true;
          continue;
        }
      } else {
        inlastNewLine = false;
      }

      // Only a newline token can end in a newline, so this turns a repeated newline into the empty
      // string that becomes an empty paragraph.
      if (t.endsWith("\n"))
        t = t.substring(0, t.length() - 1);

      P p = buildParagraph(t, style, styles, align);

      ps.add(p);
    }

    return ps;
  }

  public static P createParagraph(String s, WordStyles styles) {
    return buildParagraph(s, null, styles, JcEnumeration.LEFT);
  }

  /**
   * Starts from a paragraph with the given style, or the standard style when none is given, then
   * chooses a layout from the line's prefix. Prefixes are checked in the order shown, so only the
   * first match applies, and the prefix itself is dropped. Only the plain branch applies the align
   * argument; the :: branch centres, and the other branches leave justification unset.
   */
  public static P buildParagraph(String paragraphText, @Nullable StyleReference style, WordStyles styles, JcEnumeration align) {
    P p = factory.createP();
    if (style != null) {
      setParagraphStyle(p, style);
    } else {
      setParagraphStyle(p, styles.getStandardStyle());
    }

    // Matches four dashes optionally followed by digits, e.g. "----" or "----3". The paragraph is
    // replaced by one built from the template, so the style set above is not kept; if
    // unmarshalling fails, the styled empty paragraph is returned instead.
    if (paragraphText.matches("^----\\d*$")) {
      // Trennlinie als Absatz mit unterem Rahmen
      try {
        p = (P) XmlUtils.unmarshallFromTemplate("" +
            "<w:p xmlns:w=\"http://schemas.openxmlformats.org/wordprocessingml/2006/main\">\n" +
            "<w:pPr>\n" +
            "<w:pBdr>\n" +
            "<w:bottom w:val=\"single\" w:sz=\"4\" w:space=\"1\" w:color=\"auto\" />\n" +
            "</w:pBdr>\n" +
            "</w:pPr>\n" +
            "</w:p>", new HashMap<>());
      } catch (JAXBException e) {
        logger.log(Level.SEVERE, "While unmarshaling line", e);
      }
    } else if (paragraphText.startsWith("::")) {
      paragraphText = paragraphText.substring("::".length());
      setAlignment(p, JcEnumeration.CENTER);
      p.getContent().addAll(createRuns(paragraphText));
    } else if (paragraphText.startsWith(">>")) {
      paragraphText = paragraphText.substring(">>".length());
      // Left indent of 10 mm, i.e. 566 twips, with no hanging indent.
      setIndent(p, 10, 0);
      p.getContent().addAll(createRuns(paragraphText));
    } else if (paragraphText.startsWith("!!")) {
      paragraphText = paragraphText.substring("!!".length());
      // Replaces the style chosen above with the subheading style.
      setParagraphStyle(p, styles.getSubheadingStyle());
      p.getContent().addAll(createRuns(paragraphText));
    } else if (paragraphText.startsWith("**")) {
      paragraphText = paragraphText.substring("**".length());
      // führende Leerzeichen entfernen
      while (!paragraphText.isEmpty() && Character.isWhitespace(paragraphText.charAt(0))) {
        paragraphText = paragraphText.substring(1);
      }
      // Returns a new paragraph with the standard style and numbering id 2 at level 0, so the
      // style argument has no effect on this branch.
      return createNumberedParagraph(createRuns(paragraphText), styles.getStandardStyle());  // Es wird ein nummerierter Absatz zurückgegeben
    } else if (paragraphText.startsWith("##")) {
      paragraphText = paragraphText.substring("##".length());

      // A 7 mm left indent with an equal hanging indent starts the first line at the margin and
      // wraps later lines at 7 mm, where the tab stop also lines up the text after the number.
      setIndent(p, 7, 7);
      addTabStop(p, STTabJc.LEFT, 7);

      // Handles a bold lead such as "[b]3. [/b] 4.1 Text": the lead is emitted as runs through
      // createRuns, and the remaining "4.1 Text" goes on to the number split below.
      if (paragraphText.matches("^\\[b]\\d*\\. \\[/b] .*")) {
        String[] split = paragraphText.split("\\[b]\\d*\\. \\[/b] ", 2);
        p.getContent().addAll(createRuns(paragraphText.substring(0, paragraphText.indexOf(split[1]))));
        paragraphText = split[1];
      }

      // The text up to the first space becomes the bold number followed by two spaces, and the
      // remainder keeps its leading space. For "4.1 Text" that gives a bold "4.1  " run, then a
      // tab and " Text" in the first run of the rest; without a space the whole text is the number
      // and no tab is added when the empty rest yields no runs.
      int blankindex = paragraphText.indexOf(" ");
      String nummer = blankindex == -1 ? paragraphText : paragraphText.substring(0, blankindex);
      nummer += "  ";
      String rest = blankindex == -1 ? "" : paragraphText.substring(blankindex);

      p.getContent().add(createRun(nummer, EnumSet.of(FontStyle.BOLD)));
      // in den ersten run noch das tab dazu

      List<R> runs = createRuns(rest);
      if (runs.size() > 0) {
        runs.get(0).getContent().add(0, factory.createRTab());
      }

      p.getContent().addAll(runs);
    } else {
      setAlignment(p, align);

      p.getContent().addAll(createRuns(paragraphText));
    }
    return p;
  }

  /**
   * Appends a stop to any existing tab list rather than replacing it, so repeated calls accumulate
   * stops.
   */
  private static void addTabStop(P p, STTabJc specialTab, int positionMm) {
    PPr pPr = getOrCreatePPr(p);

    Tabs tabs = pPr.getTabs();
    if (tabs == null) {
      tabs = factory.createTabs();
      pPr.setTabs(tabs);
    }

    CTTabStop tab = factory.createCTTabStop();
    tabs.getTab().add(tab);
    tab.setVal(specialTab);
    // The position goes through toTwips, so 7 becomes 396.
    tab.setPos(BigInteger.valueOf(toTwips(positionMm)));
  }

  /**
   * Both values are millimetres converted with toTwips; the whole indent element is replaced, so
   * earlier first-line or right indents are dropped.
   */
  private static void setIndent(P p, int leftMm, int hangingMm) {
    PPrBase.Ind ind = factory.createPPrBaseInd();
    ind.setLeft(BigInteger.valueOf(toTwips(leftMm)));
    ind.setHanging(BigInteger.valueOf(toTwips(hangingMm)));
    getOrCreatePPr(p).setInd(ind);
  }

  /**
   * An existing numbering part is kept as it is; otherwise docx4j's default numbering definitions
   * are added. Failures are swallowed, and the package is then left without those definitions.
   */
  private static void ensureNumbering(WordprocessingMLPackage doc) {
    NumberingDefinitionsPart numbering = doc.getMainDocumentPart().getNumberingDefinitionsPart();
    if (numbering != null) {
      return;
    }

    try {
      numbering = new NumberingDefinitionsPart();
      doc.getMainDocumentPart().addTargetPart(numbering);
      numbering.unmarshalDefaultNumbering();
    } catch (InvalidFormatException | JAXBException unlikely) {
    }
  }

  /**
   * A null style leaves the paragraph without a pStyle; the runs are added unchanged before the
   * numbering properties are attached.
   */
  private static P createNumberedParagraph(List<R> runs, StyleReference style) {
    P p = factory.createP();
    if (style != null) {
      setParagraphStyle(p, style);
    }
    p.getContent().addAll(runs);
    return applyNumbering(p);
  }

  private static P applyNumbering(P p) {
    return setNumbering(p, false, 0);
  }

  /**
   * Replaces any existing numbering properties with level ilvl and numbering id 1 when indent is
   * true, 2 otherwise; which list formats these ids select is defined by the package's numbering
   * part.
   */
  private static P setNumbering(P p, boolean indent, int ilvl) {
    PPr pPr = getOrCreatePPr(p);
    PPrBase.NumPr numPr = factory.createPPrBaseNumPr();
    pPr.setNumPr(numPr);

    PPrBase.NumPr.Ilvl numIlvl = factory.createPPrBaseNumPrIlvl();
    numPr.setIlvl(numIlvl);
    numIlvl.setVal(BigInteger.valueOf(ilvl));

    PPrBase.NumPr.NumId numId = factory.createPPrBaseNumPrNumId();
    numPr.setNumId(numId);
    numId.setVal(BigInteger.valueOf(indent ? 1 : 2));

    return p;
  }

  /**
   * Overwrites any previous style of the paragraph; style must not be null because its id is read.
   */
  public static void setParagraphStyle(P p, StyleReference style) {
    PPr pPr = getOrCreatePPr(p);

    PPrBase.PStyle styleElem = factory.createPPrBasePStyle();
    pPr.setPStyle(styleElem);
    styleElem.setVal(style.getStyleId());
  }

  public static void setAlignment(P p, JcEnumeration align) {
    PPr pPr = getOrCreatePPr(p);

    Jc jc = factory.createJc();
    jc.setVal(align);
    pPr.setJc(jc);
  }

  /**
   * Creates the paragraph properties on first use, so each paragraph setter in this class can
   * change them without its own null check.
   */
  public static PPr getOrCreatePPr(P p) {
    PPr pPr = p.getPPr();
    if (pPr == null) {
      pPr = factory.createPPr();
      p.setPPr(pPr);
    }
    return pPr;
  }

  /**
   * Parses bracket markup with no inherited font style or colours.
   */
  public static List<R> createRuns(String paragraphText) {
    return parseRuns(paragraphText, null, null, null);
  }

  /**
   * Recursive markup parser. Stuff.splitMarkup yields pieces flagged for markup; unflagged pieces
   * are copied as text, each newline becoming a run that holds a w:br, and their text keeps the
   * inherited font style but not the colours. Flagged pieces get typographic replacements and are
   * then scanned left to right for the next opening tag, either a StyleTags.TAGS entry or a colour
   * tag matched by COLOR_OPEN. The text before it becomes a run, and the text up to its closing
   * tag is parsed again with the added style or colours.
   */
  private static List<R> parseRuns(String text, @Nullable EnumSet<FontStyle> parentStyle, Color parentFore, Color parentBack) {
    List<R> runs = new LinkedList<>();

    for (Pair<String, Boolean> pair : Stuff.splitMarkup(text)) {
      String s = pair.getLeft();
      // Carriage returns are removed, so CRLF line ends act as single newlines, and pieces made
      // only of them are skipped as empty.
      s = s.replace("\r", "");

      if (Stuff.isEmpty(s)) {
        continue;
      }

      if (!pair.getRight()) {
        // nl in <w:br/>
        StringTokenizer stringTokenizer = new StringTokenizer(s, "\n", true);
        while (stringTokenizer.hasMoreTokens()) {
          String t = stringTokenizer.nextToken();
          if (t.equals("\n")) {
            R r = factory.createR();
            r.getContent().add(factory.createBr());
            runs.add(r);
          } else {
            runs.add(createRun(t, parentStyle));
          }
        }

        continue;
      }

      // Every "--" becomes an en dash, "[ ]" becomes U+202F narrow no-break space and "[-]" a soft
      // hyphen, which saveDocument later turns into w:softHyphen elements.
      s = s.replaceAll("--", "\u2013"); // en dash (U+2013)
      s = s.replace("[ ]", Character.toString((char) 8239));  // mit schmalem abstand
      s = s.replace("[-]", Character.toString((char) 173)); // mit shy


      int pos = 0;
      while (pos < s.length()) {
        boolean firstIsStart = true;
        boolean isclassstyle = false;
        String substr = s.substring(pos);
        // index[0] is the tag position within substr and index[1] its slot in StyleTags.TAGS; the
        // code relies on each opening tag being directly followed by its closing tag in TAGS.
        int[] index = StyleTags.find(substr, true);
        int classstartindex = -1;
        int classendindex = -1;
        Matcher matcherclass = StyleTags.COLOR_OPEN.matcher(substr);
        if (matcherclass.find()) {
          classstartindex = matcherclass.start();
        }

        // nix gefunden, dann kommt nur noch text
        if (index[0] == -1 && classstartindex == -1) {
          // With no opening tag left, the scan looks for a stray closing tag; if there is none
          // either, the rest becomes one run with the inherited formatting. Example: "abc[/b]def"
          // has no opening tag, so "abc" is treated as the content of a [b] pair ending there and
          // becomes bold, and the scan then goes on with "def".
          index = StyleTags.find(substr, false);

          classendindex = substr.indexOf("[/c]");
          if (index[0] == -1 && classendindex == -1) {
            runs.add(buildRun(substr, parentStyle, parentFore, parentBack));
            pos = s.length();
            continue;
          }

          firstIsStart = false;
        }

        int tagIndex = index[0];

        // Klassen-Tag verwenden, wenn kein Stil-Tag gefunden wurde oder das Klassen-Tag zuerst kommt
        if (tagIndex == -1 ||
          firstIsStart && (classstartindex != -1 && classstartindex < tagIndex)
          || !firstIsStart && (classendindex != -1 && classendindex < tagIndex)) {
          isclassstyle = true;
        }

        if (isclassstyle) {
          if (firstIsStart) {
            tagIndex = classstartindex;
          } else {
            tagIndex = classendindex;
          }
        }

        String style;
        String endstyle;
        // tagStart and endIndex are positions in s, whereas tagIndex and the matcher positions are
        // relative to substr, which starts at pos.
        int tagStart = pos;
        int tagLength = 0;
        int endIndex;

        if (isclassstyle) {
          if (firstIsStart) {
            style = matcherclass.group(1);
            tagStart += tagIndex;
            tagLength = style.length();
            endstyle = "[/c]";
            // The end is the first matching closing tag after the opening one, so a nested pair of
            // the same kind ends early: in "[b]a[b]c[/b]d[/b]" the content is "a[b]c", and the
            // last "[/b]" is later handled as a stray closing tag that makes "d" bold. When no
            // closing tag follows, indexOf returns -1 and endIndex drops below tagStart, which the
            // check further down catches.
            endIndex = tagStart + s.substring(tagStart).indexOf(endstyle);
          } else {
            style = "ignored";
            endstyle = "[/c]";
            endIndex = pos + tagIndex;
          }
        } else {
          if (firstIsStart) {
            style = StyleTags.TAGS[index[1]];
            tagStart += tagIndex;
            tagLength = style.length();
            endstyle = StyleTags.TAGS[index[1] + 1];
            endIndex = tagStart + s.substring(tagStart).indexOf(endstyle);
          } else {
            style = StyleTags.TAGS[index[1] - 1];
            endstyle = StyleTags.TAGS[index[1]];
            endIndex = pos + tagIndex;
          }
        }

        // Colours default to the inherited ones; only an opening colour tag changes them, using
        // the values FOREGROUND and BACKGROUND find in the tag.
        Color fore = parentFore;
        Color back = parentBack;
        if (firstIsStart) {
          String tagPrevText = s.substring(pos, tagStart);
          if (!tagPrevText.isEmpty()) {
            runs.add(buildRun(tagPrevText, parentStyle, parentFore, parentBack));
          }

          if (isclassstyle) {
            Matcher foreMatcher = StyleTags.FOREGROUND.matcher(style);
            Matcher backMatcher = StyleTags.BACKGROUND.matcher(style);

            // Colors that GuiUtils.parseColor cannot read fall back to the parent's colors.
            if (foreMatcher.find()) {
              fore = GuiUtils.parseColor(foreMatcher.group(1), null);
              if (fore == null)
                fore = parentFore;
            }
            if (backMatcher.find()) {
              back = GuiUtils.parseColor(backMatcher.group(1), null);
              if (back == null)
                back = parentBack;
            }
          }
        }

        // For an opening tag the content starts right after the tag text; for a stray closing tag
        // tagLength is 0 and tagStart is pos, so the content runs from pos to the closing tag.
        int contentStart = tagLength + tagStart;
        // kein schließendes tag gefunden: bis zum ende
        if (endIndex < tagStart) {
          endIndex = s.length();
        }

        // The inherited set is copied so that adding a style here changes neither the parent's set
        // nor that of sibling runs.
        EnumSet<FontStyle> currentStyle = parentStyle != null ? EnumSet.copyOf(parentStyle) : EnumSet.noneOf(FontStyle.class);

        // Colour tags add no font style, and a stray colour closing carries the placeholder
        // "ignored"; any other style text that is not [b], [i] or [u] raises an exception.
        if (style.equals("[b]"))
          currentStyle.add(FontStyle.BOLD);
        else if (style.equals("[i]"))
          currentStyle.add(FontStyle.ITALIC);
        else if (style.equals("[u]"))
          currentStyle.add(FontStyle.UNDERLINE);
        else if (!isclassstyle)
          throw new IllegalArgumentException("Unknown style tag");

        // The recursive call applies the combined style and colours to the content, so nested tags
        // of different kinds stack.
        runs.addAll(parseRuns(s.substring(contentStart, endIndex), currentStyle, fore, back));

        // Moves past the closing tag; when the end was clamped to s.length() this overshoots the
        // end and stops the loop.
        pos = endIndex + endstyle.length();
      }
    }

    return runs;
  }

  public static R createRun(String text, @Nullable EnumSet<FontStyle> currentStyle) {
    return buildRun(text, currentStyle, null, null);
  }

  /**
   * The text is stored with xml:space="preserve" so leading and trailing spaces survive. Run
   * properties are created only when a style set or colour is given, and an empty style set still
   * produces an empty rPr. Colours go through Stuff.toHexColor; the background is written as clear
   * shading with that fill.
   */
  private static R buildRun(String text, @Nullable EnumSet<FontStyle> currentStyle, @Nullable Color fore, @Nullable Color back) {
    Text t = factory.createText();
    t.setValue(text);
    t.setSpace("preserve");

    R run = factory.createR();
    run.getContent().add(t);
    if (currentStyle != null || fore != null || back != null) {
      RPr rpr = factory.createRPr();
      run.setRPr(rpr);
      if (currentStyle != null) {
        if (currentStyle.contains(FontStyle.ITALIC)) {
          rpr.setI(factory.createBooleanDefaultTrue());
        }

        if (currentStyle.contains(FontStyle.BOLD)) {
          rpr.setB(factory.createBooleanDefaultTrue());
        }

        if (currentStyle.contains(FontStyle.UNDERLINE)) {
          U u = factory.createU();
          u.setVal(UnderlineEnumeration.SINGLE);
          rpr.setU(u);
        }
      }

      if (fore != null) {
        org.docx4j.wml.Color color = factory.createColor();
        color.setVal(Stuff.toHexColor(fore));
        rpr.setColor(color);
      }
      if (back != null) {
        CTShd shd = factory.createCTShd();
        shd.setVal(STShd.CLEAR);
        shd.setFill(Stuff.toHexColor(back));
        rpr.setShd(shd);
      }
    }
    return run;
  }


  /**
   * Setzt einen Seitenumbruch vor dem Absatz.
   */
  public static void setPageBreakBefore(P p) {
    // A null paragraph is ignored.
    if (p == null) {
      return;
    }

    PPr pPr = getOrCreatePPr(p);
    pPr.setPageBreakBefore(factory.createBooleanDefaultTrue());
  }

  /**
   * Returns the cell's width element, creating tcPr and tcW when missing; a new tcW has no width
   * or type until setCellWidth fills them in.
   */
  public static TblWidth getOrCreateTcW(Tc cell) {
    TcPr cellProps = getOrCreateTcPr(cell);
    TblWidth w = cellProps.getTcW();
    if (w == null) {
      // we need the tcW element.
      w = factory.createTblWidth();
      cellProps.setTcW(w);
    }
    return w;
  }

  public static TcPr getOrCreateTcPr(Tc cell) {
    TcPr cellProps = cell.getTcPr();

    if (cellProps == null) {
      // we need the tcPr element.
      cellProps = factory.createTcPr();
      cell.setTcPr(cellProps);
    }
    return cellProps;
  }

  public static void setTopBorder(Tc cell, CTBorder border) {
    setBorder(cell, TableBorder.TOP, border);
  }

  public static void setBottomBorder(Tc cell, CTBorder border) {
    setBorder(cell, TableBorder.BOTTOM, border);
  }

  public static void setLeftBorder(Tc cell, CTBorder border) {
    setBorder(cell, TableBorder.LEFT, border);
  }

  public static void setRightBorder(Tc cell, CTBorder border) {
    setBorder(cell, TableBorder.RIGHT, border);
  }

  /**
   * Reuses the cell's existing border set, so setting one side keeps the others; a new set is
   * created only when none exists.
   */
  private static void setBorder(Tc cell, TableBorder b, CTBorder border) {


    TcPr cellProps = getOrCreateTcPr(cell);
    TcPrInner.TcBorders borders = cellProps.getTcBorders();
    if (borders == null) {
      borders = factory.createTcPrInnerTcBorders();
    }

    if (b == TableBorder.TOP) {
      borders.setTop(border);
    } else if (b == TableBorder.BOTTOM) {
      borders.setBottom(border);
    } else if (b == TableBorder.LEFT) {
      borders.setLeft(border);
    } else if (b == TableBorder.RIGHT) {
      borders.setRight(border);
    } else if (b == TableBorder.INSIDE_H) {
      borders.setInsideH(border);
    } else if (b == TableBorder.INSIDE_V) {
      borders.setInsideV(border);
    }

    cellProps.setTcBorders(borders);
  }

  /**
   * Values are in twentieths of a point, as WordprocessingML spacing expects. A null argument
   * leaves that side unchanged, and a value turns off automatic spacing for that side. Returns p
   * for chaining.
   */
  public static P setSpacing(@NotNull P p, @Nullable Integer bottomSpace, @Nullable Integer topSpace) {
    PPrBase.Spacing spacing = getOrCreateSpacing(p);

    if (bottomSpace != null) {
      spacing.setAfter(BigInteger.valueOf(bottomSpace));
      spacing.setAfterAutospacing(false);
    }

    if (topSpace != null) {
      spacing.setBefore(BigInteger.valueOf(topSpace));
      spacing.setBeforeAutospacing(false);
    }

    return p;
  }

  public static PPrBase.Spacing getOrCreateSpacing(P p) {
    PPr pPr = DocxHelper.getOrCreatePPr(p);
    PPrBase.Spacing spacing = pPr.getSpacing();
    if (spacing == null) {
      spacing = DocxHelper.getFactory().createPPrBaseSpacing();
      pPr.setSpacing(spacing);
    }
    return spacing;
  }

  /**
   * Removes everything in the cell before adding the single object.
   */
  public static void setCellContent(@NotNull Tc cell, Object content) {
    cell.getContent().clear();
    cell.getContent().add(content);
  }

  /**
   * Replaces all content with the given list; an empty list leaves the cell empty.
   */
  public static void setCellParagraphs(@NotNull Tc cell, List<P> paragraphs) {
    cell.getContent().clear();
    cell.getContent().addAll(paragraphs);
  }

  /**
   * Casts the table child to a row and the row child to a cell, so any other child type causes a
   * ClassCastException; out-of-range indices throw IndexOutOfBoundsException.
   */
  public static Tc getCell(@NotNull Tbl table, int row, int col) {
    return (Tc) ((Tr) table.getContent().get(row)).getContent().get(col);
  }

  private static Tr getRow(@NotNull Tbl table, int row) {
    return (Tr) table.getContent().get(row);
  }

  /**
   * Marks the cells in one column from row first to row last as one vertical merge: the first gets
   * "restart", later ones "continue". Cells are found by their index in each row, so after
   * mergeHorizontally in a row, column numbers to its right address shifted cells.
   */
  public static void mergeVertically(@NotNull Tbl table, int column, int first, int last) {
    for (int row = first; row <= last; row++) {
      Tc cell = getCell(table, row, column);
      if (cell == null)
        break;

      TcPr props = getOrCreateTcPr(cell);
      TcPrInner.VMerge vmerge = props.getVMerge();

      if (vmerge == null) {
        vmerge = getFactory().createTcPrInnerVMerge();
        props.setVMerge(vmerge);
      }

      if (row == first) {
        vmerge.setVal("restart");
      } else {
        vmerge.setVal("continue");
      }
    }
  }

  /**
   * Sets gridSpan on the first cell, then deletes the following span - 1 cells. Each removal
   * shifts later cells left, so index first + 1 is removed repeatedly: with 5 cells, first 1 and
   * last 3, span is 3, stop is 3, and two removals leave 3 cells.
   */
  public static void mergeHorizontally(@NotNull Tbl table, int row, int first, int last) {
    int span = last - first + 1;

    Tc firstCell = getCell(table, row, first);
    TcPr props = getOrCreateTcPr(firstCell);
    TcPrInner.GridSpan gridSpan = getFactory().createTcPrInnerGridSpan();
    gridSpan.setVal(BigInteger.valueOf(span));
    props.setGridSpan(gridSpan);
    // modifying the table itself, shifts the columns to the left
    Tr tableRow = getRow(table, row);
    int stop = tableRow.getContent().size() - span + 1;
    while (tableRow.getContent().size() > stop) {
      tableRow.getContent().remove(first + 1);
    }
  }

  /**
   * Unlike setIndent, the value is taken directly in twips, and only the left indent changes while
   * other indent values stay.
   */
  public static P setLeftIndent(P p, int defaultIndent) {
    PPr pPr = DocxHelper.getOrCreatePPr(p);
    PPrBase.Ind ind = pPr.getInd();
    if (ind == null) {
      ind = DocxHelper.getFactory().createPPrBaseInd();
      pPr.setInd(ind);
    }

    ind.setLeft(BigInteger.valueOf(defaultIndent));
    return p;
  }

  /**
   * Splits the writable width of the first section equally between cols columns with integer
   * division, e.g. 9638 twips over 4 columns gives 2409 each; cols of 0 throws
   * ArithmeticException. The table is appended to the end of the body as well as returned.
   */
  public static Tbl createTable(WordprocessingMLPackage wmlp, int rows, int cols) {
    int tableWidthTwips = getPageWidthTwips(wmlp);
    int cellWidthTwips = tableWidthTwips / cols;
    Tbl tbl = TblFactory.createTable(rows, cols, cellWidthTwips);
    wmlp.getMainDocumentPart().getContent().add(tbl);
    return tbl;
  }

  /**
   * Reads the first section, whereas getLastSectionHeader uses the last; the writable width is the
   * page width without the left and right margins.
   */
  public static int getPageWidthTwips(WordprocessingMLPackage wmlp) {
    List<SectionWrapper> sections = wmlp.getDocumentModel().getSections();
    PageDimensions page = sections.get(0).getPageDimensions();
    return page.getWritableWidthTwips();
  }


  /**
   * Replaces the whole grid with one column per width, then writes the same widths into the cells
   * of each row in order.
   */
  public static void setColumnWidths(Tbl table, List<Integer> twipsWidths) {
    TblGrid tblGrid = getFactory().createTblGrid();
    List<TblGridCol> gridCols = tblGrid.getGridCol();

    for (Integer colWidthTwips : twipsWidths) {
      gridCols.add(createGridCol(colWidthTwips));
    }

    table.setTblGrid(tblGrid);

    applyColumnWidths(table, twipsWidths);
  }

  private static TblGridCol createGridCol(int colWidthTwips) {
    TblGridCol gridCol = getFactory().createTblGridCol();
    gridCol.setW(BigInteger.valueOf(colWidthTwips));
    return gridCol;
  }

  /**
   * A row may have fewer cells than widths, as after mergeHorizontally, and its cells then take
   * the leading widths; more cells than widths throws. The check runs per row, so rows handled
   * before a failing row keep their new widths.
   */
  private static void applyColumnWidths(Tbl table, List<Integer> twipsWidths) {
    List<Tr> trs = StreamEx.of(table.getContent()).select(Tr.class).toList();
    for (Tr tr : trs) {
      List<Tc> tcs = StreamEx.of(tr.getContent()).select(Tc.class).toList();
      if (twipsWidths.size() < tcs.size()) {
        throw new IllegalArgumentException("widths muss der menge der spalten entsprechen");
      }

      int col = 0;
      for (Tc tc : tcs) {
        setCellWidth(tc, twipsWidths.get(col));
        col++;
      }
    }
  }

  /**
   * Type "dxa" means the width is in twentieths of a point, i.e. twips.
   */
  public static void setCellWidth(Tc cell, int widthTwips) {
    TblWidth tcW = DocxHelper.getOrCreateTcW(cell);
    tcW.setW(BigInteger.valueOf(widthTwips));
    tcW.setType("dxa");
  }

  /**
   * keepNext keeps the paragraph on the same page as the next one, and keepLines keeps its own
   * lines together.
   */
  public static void keepTogether(P p) {
    DocxHelper.getOrCreatePPr(p).setKeepNext(new BooleanDefaultTrue());
    DocxHelper.getOrCreatePPr(p).setKeepLines(new BooleanDefaultTrue());
  }

  /**
   * Replaces the cell's whole border set with one holding only a single bottom line, so borders
   * set earlier through setBorder are dropped; the line's size and colour are left unset.
   */
  public static void addBottomLine(Tc cell) {
    TcPr props = getOrCreateTcPr(cell);
    TcPrInner.TcBorders borders = getFactory().createTcPrInnerTcBorders();
    CTBorder b = new CTBorder();
    b.setVal(STBorder.SINGLE);
    borders.setBottom(b);
    props.setTcBorders(borders);
  }
}
