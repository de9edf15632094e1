/*
 * Static Swing helpers that size and place windows within the usable area of a screen, build
 * rendering hints, HTML panes and dialogs, show error messages and walk component trees. Screen
 * logic flows from getUsableBounds and getUsableScreenSize, which subtract taskbar insets, into
 * clampToScreen and centerWindow. createDialog and showDialog clamp a new HtmlDialog, then either
 * show it directly or pass it to ActionRunner. UI_SCALE, FONT_DEFAULT and FONT_SIZE are
 * initialized by the static block. VERTICAL_DIVISOR, VERTICAL_OFFSET and FAST_RENDERING are read
 * on each call, so changing them affects how later windows are placed or painted.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.actions.ActionRunner;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.StyleSheet;

public class GuiUtils {

   /**
    * Dimension has public mutable fields, so a caller that changes one of these shared constants
    * changes it for every later user.
    */
   public static final Dimension CARD_SIZE = new Dimension(124, 82);
   public static final Dimension BUTTON_SIZE = new Dimension(55, 25);
   public static final Dimension DIALOG_SIZE = new Dimension(350, 130);
   public static final Dimension SMALL_ICON_SIZE = new Dimension(16, 16);
   public static final Dimension LARGE_ICON_SIZE = new Dimension(64, 64);
   public static final Dimension TOOLBAR_BUTTON_SIZE = new Dimension(32, 24);
   public static final Dimension TOOL_ICON_SIZE = new Dimension(28, 28);
   public static final Dimension WINDOW_SIZE = new Dimension(480, 320);
   public static final Dimension HALF_ICON_SIZE = new Dimension(50, 50);
   public static final Dimension TINY_ICON_SIZE = new Dimension(20, 20);
   
      private static final Logger LOGGER = Logger.getLogger(GuiUtils.class.getName());
   /**
    * Set in the static initializer to 11 when headless, otherwise to the size of the default
    * JTable font at class-load time.
    */
   public static int FONT_SIZE;

   /**
    * Read only by getRenderingHints, to choose the fast map over the quality map.
    */
   private static boolean FAST_RENDERING = false;

   /**
    * These use the logical SansSerif family; FONT_PLAIN is also the FONT_DEFAULT fallback and the
    * body font in createHtmlPane.
    */
   public static final Font FONT_PLAIN = new Font("SansSerif", Font.PLAIN, 12);
   public static final Font FONT_ITALIC = new Font("SansSerif", Font.ITALIC, 12);
   public static final Font FONT_BOLD = new Font("SansSerif", Font.BOLD, 12);
   public static final Font FONT_LARGE = new Font("SansSerif", Font.PLAIN, 18);
   /**
    * Assigned exactly once in the static initializer, as the language requires for a static final
    * field without an initializer.
    */
   public static final Font FONT_DEFAULT;

   public static final Dimension DIALOG_MEDIUM_SIZE = new Dimension(350, 150);
   public static final Dimension MESSAGE_SIZE = new Dimension(350, 50);
   public static final Dimension PANEL_SIZE = new Dimension(350, 100);

   // Cursor-Konstanten
   public static final Cursor HAND_CURSOR = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
   public static final Cursor WAIT_CURSOR = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
   public static final Cursor DEFAULT_CURSOR = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

   /* Teiler für die vertikale Positionierung von Dialogen.
    * Default: 2.0 = vertikal zentriert.
    */
   public static double VERTICAL_DIVISOR = 2.0;

   /**
    * Fraction of the usable height added to the y position in centerWindow; 0.1 on a 1000 px tall
    * screen moves the window down 100 px.
    */
   public static double VERTICAL_OFFSET = 0.0;

   /**
    * Built lazily on the first getRenderingHints call in quality mode, then returned as the same
    * shared map.
    */
   private static HashMap<RenderingHints.Key, Object> QUALITY_HINTS;

   /**
    * Built lazily in the same way, on the first call in fast mode.
    */
   private static HashMap<RenderingHints.Key, Object> FAST_HINTS;

   /**
    * 4 when Platform.isMac() is true, otherwise 2.
    */
   public static int UI_SCALE;

   private static boolean storedFlag;

   static {
      // Every path must leave FONT_DEFAULT assigned, which is why the fallback runs after the try
      // block rather than inside it.
      if(Platform.isMac()) {
         UI_SCALE = 4;
      } else {
         UI_SCALE = 2;
      }
      Font font = null;
      try {
         // A relative resource name resolves against the package of Stuff, not of GuiUtils; a
         // missing file yields null and leads to the FONT_PLAIN fallback.
         InputStream inputStream = Stuff.class.getResourceAsStream("DejaVuSans.ttf");
         if(inputStream != null) {
            // Font.createFont returns a font of size 1, so deriveFont is needed to get a usable 12
            // pt plain face.
            font = Font.createFont(Font.TRUETYPE_FONT, inputStream).deriveFont(Font.PLAIN, 12.0F);
            inputStream.close();
         }
      } catch(FontFormatException | IOException exception) {
         // On a load failure font stays null, so the fallback below applies.
         LOGGER.log(Level.SEVERE, "", exception);
      }
      FONT_DEFAULT = Objects.requireNonNullElse(font, FONT_PLAIN);
      if(GraphicsEnvironment.isHeadless()) {
         FONT_SIZE = 11;
      } else {
         // The value comes from the look and feel that is current when this class first loads; a
         // look and feel installed later does not change it.
         FONT_SIZE = new JTable().getFont().getSize();
      }
   }

   /**
    * Returns the width and height of the component's screen minus its taskbar insets. The
    * component must already have a graphics configuration; if it does not, gc is null and this
    * throws.
    */
   public static Dimension getUsableScreenSize(Component component) {
      GraphicsConfiguration gc = component.getGraphicsConfiguration();
      Rectangle bounds = gc.getBounds();
      Insets insets = Toolkit.getDefaultToolkit().getScreenInsets(gc);
      int w = bounds.width - insets.left - insets.right;
      if(w < 0 && GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices().length > 1) {
         // With several screens, a negative width is added to the full width: a bounds width of
         // 1920 and insets summing to 2000 give w = -80, then 1920 - 80 = 1840.
         w = w < 0 ? bounds.width + w : w;
      }
      return new Dimension(w, bounds.height - insets.top - insets.bottom);
   }

   /**
    * Shrinks the component in two passes, first to its maximum size if one was set, then to the
    * usable screen size. Each side is cut only if it is too large, so a 500x900 window with a
    * maximum of 600x800 becomes 500x800.
    */
   public static void clampToScreen(Component component) {
      // Nicht größer als maximum size
      Dimension originalSize = component.getSize();
      if(component.isMaximumSizeSet()) {
         Dimension maxSize = component.getMaximumSize();
         if(compareSizes(originalSize, maxSize) > 0) {
            int width = Math.min(maxSize.width, originalSize.width);
            int height = Math.min(maxSize.height, originalSize.height);
            Dimension newSize = new Dimension(width, height);
            // The guard avoids building the message string when FINE logging is off.
            if(LOGGER.isLoggable(Level.FINE)) {
               LOGGER.log(Level.FINE, "Changing dialog size from " + component.getSize() + " to " + newSize);
            }
            component.setSize(newSize);
         }
      }
      // Nicht größer als Bildschirm
      Dimension maxSize = getUsableScreenSize(component);
      // The size is read again because the first pass may already have shrunk the component.
      Dimension windSize = component.getSize();
      if(compareSizes(windSize, maxSize) > 0) {
         int width = Math.min(maxSize.width, windSize.width);
         int height = Math.min(maxSize.height, windSize.height);
         Dimension newSize = new Dimension(width, height);
         if(LOGGER.isLoggable(Level.FINE)) {
            LOGGER.log(Level.FINE, "Changing dialog size from " + component.getSize() + " to " + newSize);
         }
         component.setSize(newSize);
      }
   }

   /**
    * Prüfe ob ein Panel in den Bildschirm passt
    * @param size Größe des gewünschten Panels
    * @return ob das Panel auf den Bildschirm passt
    */
   public static boolean fitsScreen(Dimension size) {
      // Uses the default screen size from Toolkit, not the screen the panel would appear on; on
      // 1920x1080 a size fits when its width is at most 1536 and its height at most 972.
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      return size.width <= screenSize.width * 0.8 && size.height <= screenSize.height * 0.9;
   }

   /**
    * Limitiere eine Dimension auf einen Bruchteil der Bildschirmgröße
    * @param desiredSize Gewünschte Größe
    * @param maxWidthRatio Maximale Breite relativ zur Bildschirmbreite (z.B. 0.8 für 80%)
    * @param maxHeightRatio Maximale Höhe relativ zur Bildschirmhöhe (z.B. 0.9 für 90%)
    * @return Angepasste Dimension die auf den Bildschirm passt
    */
   public static Dimension limitToScreenFraction(Dimension desiredSize, double maxWidthRatio, double maxHeightRatio) {
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      // The casts truncate, so 1366 * 0.8 = 1092.8 gives a limit of 1092.
      int maxWidth = (int) (screenSize.width * maxWidthRatio);
      int maxHeight = (int) (screenSize.height * maxHeightRatio);
      
      // Sides are only reduced, never enlarged: a desired 1600x900 on 1920x1080 with ratios 0.8
      // and 0.9 yields 1536x900.
      int width = desiredSize.width > maxWidth ? maxWidth : desiredSize.width;
      int height = desiredSize.height > maxHeight ? maxHeight : desiredSize.height;
      
      return new Dimension(width, height);
   }

   /**
    * Acts only when the owner is showing on a different device than the window; centerWindow then
    * picks the owner's screen through getUsableBounds. In every other case the window stays where
    * it is.
    */
   public static void moveToOwnerScreen(Window window) {
      Window owner = window.getOwner();
      if(owner != null && owner.isShowing()) {
         GraphicsConfiguration gc = owner.getGraphicsConfiguration();
         if(gc == null) {
            return;
         }
         GraphicsConfiguration wgc = window.getGraphicsConfiguration();
         GraphicsDevice ownerDevice = gc.getDevice();
         if(ownerDevice != null && !ownerDevice.equals(wgc.getDevice())) {
            centerWindow(window);
         }
         return;
      }
   }

   /**
    * Zentriere das Fenster auf dem Bildschirm, auf dem der Besitzer angezeigt
    * ist. Wenn kein Besitzer definiert ist, wird es auf dem Bildschirm positioniert,
    * auf dem das Fenster schon war.
    */
   public static void centerWindow(Window window) {
      Rectangle bounds = GuiUtils.getUsableBounds(window);
      // getSize returns a copy, so the changes below take effect only through setSize.
      Dimension size = window.getSize();
      if(size.height > bounds.height) {
         size.height = bounds.height;
      }
      if(size.width > bounds.width) {
         size.width = bounds.width;
      }
      window.setSize(size);
      // x is centered with integer division. y divides the free height by VERTICAL_DIVISOR and
      // adds VERTICAL_OFFSET times the height: with usable y 0, height 1040 and a 440 px window, y
      // is 300 with divisor 2 and 200 with divisor 3.
      window.setLocation(bounds.x + ((bounds.width - size.width) / 2), bounds.y + (int) ((bounds.height - size.height) / VERTICAL_DIVISOR + bounds.height * VERTICAL_OFFSET));
   }

   /**
    * Starts from the window's own screen and switches to the owner's screen when the owner is
    * showing on another device, then removes that screen's insets. Bounds of 0,0,1920,1080 with a
    * 40 px bottom taskbar become 0,0,1920,1040.
    */
   public static Rectangle getUsableBounds(Window window) {
      Window owner = window.getOwner();
      GraphicsConfiguration gc = null;
      if(owner != null && owner.isShowing()) {
         gc = owner.getGraphicsConfiguration();
      }
      GraphicsConfiguration wgc = window.getGraphicsConfiguration();
      Rectangle bounds = wgc.getBounds();
      if(gc != null) {
         GraphicsDevice ownerDevice = gc.getDevice();
         GraphicsDevice windowDevice = wgc.getDevice();
         if(ownerDevice != null && !ownerDevice.equals(windowDevice)) {
            // Wrong devices.
            bounds = gc.getBounds();
            wgc = gc;
         }
      }
      // Insets are taken from the configuration chosen above, so bounds and insets belong to the
      // same screen.
      Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(wgc);
      bounds.setRect(bounds.x + screenInsets.left, bounds.y + screenInsets.top, bounds.width - screenInsets.left - screenInsets.right, bounds.height - screenInsets.top - screenInsets.bottom);
      return bounds;
   }

   /**
    * Ermittle die usable Bounds des Bildschirms, auf dem sich der Punkt befindet.
    * @param location the Point for which screen Bounds are wanted
    * @return the usable Bounds for the specified Point.
    */
   public static Rectangle getUsableBounds(Point location) {
      // Finds the screen through getScreenDevice, which falls back to the default screen for
      // points outside every screen.
      Rectangle bounds = getScreenBounds(location);
      Insets insets = getScreenInsets(location);
      bounds.x += insets.left;
      bounds.y += insets.top;
      bounds.width -= (insets.left + insets.right);
      bounds.height -= (insets.top + insets.bottom);
      return (bounds);
   }

   /**
    * Returns null only if getScreenDevice yields no device.
    */
   private static Insets getScreenInsets(Point location) {
      GraphicsDevice device = getScreenDevice(location);
      Insets insets = null;
      if(device != null) {
         insets = Toolkit.getDefaultToolkit().getScreenInsets(device.getDefaultConfiguration());
      }
      return (insets);
   }

   private static Rectangle getScreenBounds(Point location) {
      GraphicsDevice device = getScreenDevice(location);
      Rectangle bounds = null;
      if(device != null) {
         bounds = device.getDefaultConfiguration().getBounds();
      }
      return (bounds);
   }

   /**
    * Takes the first screen, in getScreenDevices order, whose bounds contain the point in
    * virtual-desktop coordinates. With a second screen at x 1920, the point (2500, 100) maps to
    * that screen, while a point in a gap between screens maps to the default screen.
    */
   private static GraphicsDevice getScreenDevice(Point location) {
      GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
      GraphicsDevice[] devices = ge.getScreenDevices();
      GraphicsDevice device = null;
      for(GraphicsDevice candidate : devices) {
         Rectangle bounds = candidate.getDefaultConfiguration().getBounds();
         if(bounds.contains(location)) {
            device = candidate;
            break;
         }
      }
      if(device == null) {
         device = ge.getDefaultScreenDevice();
      }
      return (device);
   }

   /**
    * Synchronized so each map is created once even with concurrent callers. The returned map is
    * the shared instance, so a caller that modifies it changes the hints for all later calls.
    */
   public static synchronized HashMap<RenderingHints.Key, Object> getRenderingHints() {
      if(FAST_RENDERING) {
         if(FAST_HINTS == null) {
            FAST_HINTS = new HashMap<RenderingHints.Key, Object>();
            FAST_HINTS.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
            FAST_HINTS.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
            FAST_HINTS.put(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_DISABLE);
            FAST_HINTS.put(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
            FAST_HINTS.put(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
            FAST_HINTS.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_SPEED);
         }
         return FAST_HINTS;
      } else {
         if(QUALITY_HINTS == null) {
            QUALITY_HINTS = new HashMap<RenderingHints.Key, Object>();
            QUALITY_HINTS.put(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            QUALITY_HINTS.put(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_DEFAULT);
            QUALITY_HINTS.put(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
            QUALITY_HINTS.put(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_GASP);
         }
         return QUALITY_HINTS;
      }
   }

   /**
    * Graphics2D.setRenderingHints replaces all existing hints, so any hint not in the chosen map
    * returns to its default.
    */
   public static void applyRenderingHints(Graphics g) {
      // Plain Graphics contexts have no rendering hints and are left as they are.
      if(!(g instanceof Graphics2D)) {
         return;
      }
      Graphics2D g2 = (Graphics2D) g;
      g2.setRenderingHints(getRenderingHints());
   }

   /**
    * A null title makes showErrorDialog use the localized generic error title.
    */
   public static void showErrorMessage(String message) {
      GuiUtils.showErrorDialog(null, message);
   }

   /**
    * The body rule takes its family and size from FONT_PLAIN, e.g. "body {font-family: SansSerif;
    * font-size: 12;}". The table rules draw the top edge on the table, the left edge on rows and
    * the right and bottom edges on cells, so neighbouring cells share single lines at zero
    * spacing. Caller rules are added last; if the document is not an HTMLDocument, no rules are
    * added at all.
    */
   public static JEditorPane createHtmlPane(String html, String ... cssRules) {
      JEditorPane htmlPane = new JEditorPane("text/html", html);
      Document doc = htmlPane.getDocument();
      if(doc instanceof HTMLDocument) {
         HTMLDocument hdoc = (HTMLDocument) doc;
         StyleSheet styleSheet = hdoc.getStyleSheet();
         styleSheet.addRule(String.format("body {font-family: %s; font-size: %d;}", FONT_PLAIN.getFamily(), FONT_PLAIN.getSize()));
         styleSheet.addRule("table { border-spacing:0; border-width: 1 0 0 0; border-style: solid none none none; }"
               + "tr { border-width: 0 0 0 1; border-style: none none none solid; }" + "th { border-width: 0 1 1 0; border-style: none solid solid none; }"
               + "td { border-width: 0 1 1 0; border-style: none solid solid none; }" + "td, th { padding: 3 4 3 4; }");
         Arrays.stream(cssRules).forEach(styleSheet::addRule);
      }
      return htmlPane;
   }

   /**
    * Modeless dialogs are made visible here and the method returns at once; modal ones are handed
    * to ActionRunner.execute. The dialog is returned in both cases.
    */
   public static HtmlDialog showDialog(String title, String html, boolean modal, Frame frame) {
      HtmlDialog dialog = createDialog(title, html, modal, frame);
      // modeless bedeutet asynchron
      if(!modal) {
         dialog.setVisible(true);
      } else {
         ActionRunner.execute(dialog);
      }
      return dialog;
   }

   /**
    * Unlike showDialog, this skips clampToScreen and adds Escape as a close key anywhere in the
    * focused dialog. desiredSize becomes both the preferred and the minimum size, but only for
    * modal dialogs; modeless ones get applyDefaultSize.
    */
   public static HtmlDialog showDialogSized(String title, String html, boolean modal, Frame frame, Dimension desiredSize) {
      HtmlDialog dialog = new HtmlDialog(html, title, frame, modal);
      KeyStroke keyStroke = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
      dialog.getRootPane().registerKeyboardAction((ActionEvent event) -> {
         dialog.dispose();
      }, keyStroke, JComponent.WHEN_IN_FOCUSED_WINDOW);
      // modeless bedeutet asynchron
      if(!modal) {
         dialog.setModal(false);
         dialog.applyDefaultSize();
         dialog.setVisible(true);
      } else {
         // Ist eine Größe gegeben, wird sie statt der Standardgröße verwendet
         if(desiredSize != null) {
            dialog.setPreferredSize(desiredSize);
            dialog.setMinimumSize(desiredSize);
         } else {
            dialog.applyDefaultSize();
         }
         ActionRunner.execute(dialog);
      }
      return dialog;
   }

   /**
    * clampToScreen acts on the size the HtmlDialog constructor gave; for modeless dialogs,
    * applyDefaultSize then sets the size afterwards.
    */
   public static HtmlDialog createDialog(String title, String html, boolean modal, Frame frame) {
      HtmlDialog dialog = new HtmlDialog(html, title, frame, modal);
      clampToScreen(dialog);
      // modeless bedeutet asynchron
      if(!modal) {
         dialog.setModal(false);
         dialog.applyDefaultSize();
      }
      return dialog;
   }

   /**
    * Returns 1 when either side of dim1 is larger, checking height first, so it is not a symmetric
    * order: 800x600 against 600x800 gives 1, and so does the reverse. Callers in this class test
    * only for > 0, meaning too large in at least one direction.
    */
   public static int compareSizes(Dimension dim1, Dimension dim2) {
      if(dim1.height > dim2.height) {
         return 1;
      }
      if(dim1.width > dim2.width) {
         return 1;
      }
      if(dim1.height < dim2.height) {
         return -1;
      }
      if(dim1.width < dim2.width) {
         return -1;
      }
      return 0;
   }

   public static JScrollPane createScrollPane(Component view) {
      return createScrollPane(view, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
   }

   /**
    * A null view leaves the scroll pane empty until a view is set.
    */
   public static JScrollPane createScrollPane(int verticalScrollBarPolicy, int horizontalScrollBarPolicy) {
      return createScrollPane(null, verticalScrollBarPolicy, horizontalScrollBarPolicy);
   }

   public static JScrollPane createScrollPane(Component view, int verticalScrollBarPolicy, int horizontalScrollBarPolicy) {
      // Only the vertical bar gets the faster steps of 10 px per unit and 100 px per block; the
      // horizontal bar keeps its defaults.
      JScrollPane scrollPane = new JScrollPane(view, verticalScrollBarPolicy, horizontalScrollBarPolicy);
      // ScrollBar Scroll schneller reagieren lassen
      scrollPane.getVerticalScrollBar().setBlockIncrement(100);
      scrollPane.getVerticalScrollBar().setUnitIncrement(10);
      return scrollPane;
   }

   /**
    * Liefere eine Default Dimension für Splitpane - Fenster, begrenzt durch die Größe jedes Monitors,
    * aber mindestens 900 x 750.
    * @param defaultWidth Default-Breite
    * @param defaultHeight Default-Höhe
    * @return Default Dimension für Splitpane - Fenster
    */
   public static Dimension getDefaultWindowSize(int defaultWidth, int defaultHeight) {
      // Shrinks the defaults to fit the smallest screen minus a 45 px margin, then raises them to
      // at least 900x750, so the floor wins on small screens. Defaults of 1400x1000 with screens
      // of 1920x1080 and 1280x1024 give 1235x979; on a single 1366x768 screen, the height of 723
      // is raised to 750.
      GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
      int width = defaultWidth;
      int height = defaultHeight;
      GraphicsDevice[] devices = ge.getScreenDevices();
      for(GraphicsDevice device : devices) {
         DisplayMode dm = device.getDisplayMode();
         int taskbarMargin = 45;
         height = Math.min(height, dm.getHeight() - taskbarMargin);
         width = Math.min(width, dm.getWidth() - taskbarMargin);
      }
      width = Math.max(width, 900);
      height = Math.max(height, 750);
      return new Dimension(width, height);
   }

   /**
    * The parent itself also gets the listener; components added to the tree later are not covered.
    */
   public static void addKeyListenerToAll(Component parent, KeyListener listener) {
      addKeyListenerRecursive(Collections.singletonList(parent), listener);
   }

   /**
    * Each call handles one depth level and collects all children for the next, so the tree is
    * walked breadth first and the recursion depth equals the tree depth.
    */
   private static void addKeyListenerRecursive(List<Component> components, KeyListener listener) {
      List<Component> children = new ArrayList<Component>();
      for(Component c : components) {
         c.addKeyListener(listener);
         if(c instanceof Container) {
            children.addAll(Arrays.asList(((Container) c).getComponents()));
         }
      }
      if(!children.isEmpty()) {
         addKeyListenerRecursive(children, listener);
      }
   }

   /**
    * A message that Stuff.isEmpty(message, true) reports as empty gets a fixed German fallback
    * text, and an empty title gets the localized generic.er.title. The dialog is parented on
    * MainFrames.getMainFrame().
    */
   public static void showErrorDialog(String title, String message) {
      if(Stuff.isEmpty(message, true)) {
         message = "Unbekannter Fehler";
      }
      if(Stuff.isEmpty(title)) {
         title = Messages.getMessage("generic.er.title");
      }
      // Text that already starts with <html>, in any case, keeps its markup and only loses its
      // line breaks. Plain text has each LF turned into <br> and is then wrapped, so "A\r\nB"
      // becomes "<html>A<br>B</html>" and JOptionPane renders the break.
      if(message.toLowerCase().startsWith("<html>")) {
         message = message.replaceAll("\r", "").replaceAll("\n", "");
         JOptionPane.showMessageDialog(MainFrames.getMainFrame(), message, title, JOptionPane.ERROR_MESSAGE);
      } else {
         message = message.replaceAll("\r", "").replaceAll("\n", "<br>");
         message = HtmlText.wrapHtml(message);
         JOptionPane.showMessageDialog(MainFrames.getMainFrame(), message, title, JOptionPane.ERROR_MESSAGE);
      }
   }

   public static void setStoredFlag(boolean b) {
      storedFlag = b;
   }

   /**
    * A single dash length of 6 means 6 units drawn and 6 skipped. A miter limit of 0 is accepted
    * only because the join is JOIN_BEVEL; BasicStroke rejects a limit below 1 with JOIN_MITER.
    */
   public static BasicStroke createDashedStroke(float lineWidth) {
      return new BasicStroke(lineWidth, BasicStroke.CAP_BUTT, BasicStroke.JOIN_BEVEL, 0, new float[] { 6 }, 0);
   }

   /**
    * Empty or unparseable input returns defaultColor, which may itself be null.
    */
   public static Color parseColor(String hexString, Color defaultColor) {
      if(Stuff.isEmpty(hexString, true)) {
         return defaultColor;
      }
      // The trimmed string goes to Stuff.toColor, whose null result means it could not be parsed.
      Color color = Stuff.toColor(hexString.trim(), true);
      if(color == null) {
         return defaultColor;
      }
      return color;
   }

   /**
    * Walks the tree depth first. JToggleButton also matches subclasses such as JCheckBox and
    * JRadioButton, and because it is also a Container its children are visited too.
    */
   public static void applyToggleBackground(Component root, Color color) {
      if(root == null) {
         return;
      }
      // Falls der aktuelle Komponent ein Toggle ist -> Farbe setzen
      if(root instanceof JToggleButton) {
         root.setBackground(color);
      }
      // Falls der aktuelle Komponent ein Container ist -> Kinder rekursiv steuern
      if(root instanceof Container) {
         Component[] components = ((Container) root).getComponents();
         for(Component child : components) {
            applyToggleBackground(child, color);
         }
      }
   }

   /**
    * Hängt drei Punkte (…) an einen String an.
    * @param value Der Zeichenkettenwert
    * @return Zeichenkette mit angehängten drei Punkten
    */
   public static String appendEllipsis(String value) {
      // Appends one ellipsis character, so the length grows by one; a null value yields "null…".
      return value + '…';
   }
}
