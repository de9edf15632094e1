package SourceFile;

import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class HyperlinkHandler implements HyperlinkListener {

	final HelpPopup popup;

	HyperlinkHandler(HelpPopup popup) {
		this.popup = popup;
	}

	@Override
	public void hyperlinkUpdate(HyperlinkEvent ev) {
		// Only ACTIVATED events follow the link; ENTERED and EXITED events are ignored.
		if (ev.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
			// The click is consumed so that ClickCloseListener keeps the popup open for the new term
			// (keyboard activation has no input event).
			if (ev.getInputEvent() != null) ev.getInputEvent().consume();
			popup.followLink(ev.getDescription());
		}
	}

}
