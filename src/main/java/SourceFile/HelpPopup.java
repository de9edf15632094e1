package SourceFile;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JWindow;

import org.apache.commons.text.StringEscapeUtils;

/**
 * Small undecorated window that explains a glossary term. Its links lead to other terms; a click
 * elsewhere in it or deactivating the main window closes it. The sidebar reuses one instance.
 */
public class HelpPopup extends JWindow {

	/** Width of the text before it wraps. */
	private static final int TEXT_WIDTH = 320;
	private static final Color BACKGROUND = new Color(0xff, 0xfb, 0xe6);

	private final AntialiasedEditorPane pane;

	/**
	 * @param owner the sidebar's top level container; only a Window is used as owner
	 */
	public HelpPopup(Container owner) {
		super(owner instanceof Window ? (Window) owner : null);
		pane = new AntialiasedEditorPane(this, "text/html", "");
		pane.setEditable(false);
		pane.setBackground(BACKGROUND);
		pane.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.GRAY),
				BorderFactory.createEmptyBorder(6, 8, 6, 8)));
		pane.addHyperlinkListener(new HyperlinkHandler(this));
		pane.addMouseListener(new ClickCloseListener(this));
		getContentPane().add(pane);
		// A JWindow is never the active window itself; its owner's deactivation means the user
		// has left the program.
		if (getOwner() != null) {
			getOwner().addWindowListener(new DeactivateCloseListener(this));
		} else {
			addWindowListener(new DeactivateCloseListener(this));
		}
	}

	/**
	 * Shows the explanation of the term the link key names.
	 *
	 * @param key link target (href) as written in the help text
	 */
	public void setText(String key) {
		String entry = Glossary.get(key);
		if (entry == null) {
			entry = "Zu „" + StringEscapeUtils.escapeHtml4(key) + "“ gibt es keine Erläuterung.";
		}
		pane.setText("<html><body style='font-family:sans-serif'>" + entry + "</body></html>");
		// Wraps the text at TEXT_WIDTH: the height follows from laying it out at that width.
		pane.setPreferredSize(null);
		pane.setSize(new Dimension(TEXT_WIDTH, Short.MAX_VALUE));
		Dimension size = pane.getPreferredSize();
		pane.setPreferredSize(new Dimension(TEXT_WIDTH, size.height));
		pane.setCaretPosition(0);
	}

	/**
	 * A link inside the popup replaces the explanation by the linked term's.
	 */
	public void followLink(String href) {
		setText(href);
		pack();
	}

	/**
	 * Hides and releases the window; listeners get windowClosed. It can be shown again.
	 */
	public void close() {
		if (isDisplayable()) {
			dispose();
		}
	}
}
