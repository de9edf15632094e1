/*
 * Checks the glossary behind the help links. Every known link key must have an entry, and a popup
 * opened on one entry must show its text, follow a link inside it to another entry and close on a
 * click outside any link. Clicks are mouse events sent straight to the editor pane on the event
 * thread, at points worked out from the HTML document.
 */
package SourceFile;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.text.AttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The glossary popup behind the links of the sidebar help texts.
 */
class HelpPopupTest {

	/**
	 * The popup's owner window; it is disposed after each test that created it.
	 */
	private JFrame frame;
	private HelpPopup popup;

	@AfterEach
	void tearDown() throws Exception {
		if (frame != null) {
			SwingUtilities.invokeAndWait(() -> frame.dispose());
		}
	}

	@Test
	void everyLinkKeyHasAnExplanation() {
		// Two keys come from Comparability and Glossary while the test runs, so links built from
		// those values must resolve too.
		for (String key : List.of("median", "quartilsabstand", "signifikanzniveau", "streudiagramm", "korrelationskoeffizient",
				"kreuztabelle", "kontingenzkoeffizient", "signifikante antwortkombinationen", Comparability.getLink(),
				Glossary.getRelationHref())) {
			assertNotNull(Glossary.get(key), key);
		}
	}

	@Test
	void linkKeyOpensPopupAndItsLinkLeadsToOtherTerm() throws Exception {
		// The frame and the popup are built and shown on the event thread.
		SwingUtilities.invokeAndWait(() -> {
			frame = new JFrame("Test");
			frame.setSize(300, 200);
			frame.setVisible(true);
			popup = new HelpPopup(frame);
			popup.setText("median");
			popup.pack();
			popup.setVisible(true);
		});
		JEditorPane pane = Sample.find(popup.getContentPane(), JEditorPane.class).get(0);
		assertTrue(text(pane).startsWith("Median"));
		assertTrue(text(pane).contains("mittlere Wert der Antworten"));
		// The click lands in the middle of the link's second character, inside the anchor.
		SwingUtilities.invokeAndWait(() -> click(pane, linkPosition(pane, "quartilsabstand")));
		assertTrue(text(pane).startsWith("Quartilsabstand"));
		assertTrue(popup.isShowing(), "following a link keeps the popup open");

		// A click on the text outside a link closes it.
		SwingUtilities.invokeAndWait(() -> click(pane, new Point(pane.getWidth() - 3, pane.getHeight() - 3)));
		assertFalse(popup.isShowing());
	}

	private static String text(JEditorPane pane) throws Exception {
		// Trimmed, because the text taken from the HTML document can begin and end with
		// whitespace.
		return pane.getDocument().getText(0, pane.getDocument().getLength()).trim();
	}

	private static Point linkPosition(JEditorPane pane, String href) {
		HTMLDocument doc = (HTMLDocument) pane.getDocument();
		// Walks the anchor tags in document order and takes the first whose href equals the key;
		// if none matches, an AssertionError names it.
		for (HTMLDocument.Iterator it = doc.getIterator(HTML.Tag.A); it.isValid(); it.next()) {
			AttributeSet a = it.getAttributes();
			if (href.equals(a.getAttribute(HTML.Attribute.HREF))) {
				try {
					java.awt.geom.Rectangle2D r = pane.modelToView2D(it.getStartOffset() + 1);
					return new Point((int) r.getCenterX(), (int) r.getCenterY());
				} catch (javax.swing.text.BadLocationException e) {
					throw new AssertionError(e);
				}
			}
		}
		throw new AssertionError("kein Link " + href);
	}

	private static void click(JEditorPane pane, Point p) {
		long now = System.currentTimeMillis();
		// Press, release and click are sent in this order with the same time and button, as one
		// left click makes them, since a handler may react to any of the three.
		for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED }) {
			pane.dispatchEvent(new MouseEvent(pane, id, now, MouseEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1));
		}
	}
}
