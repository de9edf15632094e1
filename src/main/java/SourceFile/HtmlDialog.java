/*
 * Keeps the HTML text and modal flag for an AbstractDialog subclass; createContent builds a
 * read-only HTML pane through GuiUtils, passes activated links to Stuff.openUrl, and wraps the
 * pane in a scroll pane.
 */
package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.gui.AbstractDialog;

import java.awt.Frame;

import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.event.HyperlinkEvent;

/**
 * Shows an HTML text with an OK button; its links open in the browser.
 */
public class HtmlDialog extends AbstractDialog {
	private final String html;
	private final boolean modal;

	public HtmlDialog(String html, String title, Frame owner, boolean modal) {
		super(title, owner);
		this.html = html;
		this.modal = modal;
	}

	@Override
	public boolean isBlocking() {
		return modal;
	}

	@Override
	protected boolean isCancellable() {
		return false;
	}

	@Override
	public JComponent createContent() {
		JEditorPane pane = GuiUtils.createHtmlPane(html);
		pane.setEditable(false);
		pane.addHyperlinkListener(e -> {
			// Only activated events that carry a URL are passed on, so hover events and links
			// without a URL are ignored.
			if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED && e.getURL() != null) {
				Stuff.openUrl(e.getURL().toString());
			}
		});
		return GuiUtils.createScrollPane(pane);
	}

	/** Gives the dialog the standard window size. */
	public void applyDefaultSize() {
		// GuiUtils calls this for modeless dialogs, and for modal ones when no desired size is
		// given.
		setPreferredSize(GuiUtils.WINDOW_SIZE);
	}
}
