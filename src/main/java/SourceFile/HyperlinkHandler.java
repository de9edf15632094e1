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
			popup.followLink(ev.getDescription());
		}
	}

}
