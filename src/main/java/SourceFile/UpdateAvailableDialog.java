package SourceFile;

import de.talvano.common.Stuff;
import de.talvano.common.gui.dialogs.ActionDialog;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

import org.jetbrains.annotations.Nullable;

/**
 * Dialog for displaying, which version is newly available
 */
public class UpdateAvailableDialog extends ActionDialog {
	/** the finish listener for the download task */
	ActionFinishedListener downloadFinishListener;

	/** the error listener for the download task */
	ActionErrorListener downloadErrorListener;

	/** the cancel listener for the download task */
	ActionCanceledListener downloadCancelListener;	
	
	/** URL to load or a message about the update, if no url is needed */
	private String updateInfo;

	/**
	 * May be null or empty; showChangelog then shows an error dialog.
	 */
	private List<String> changeLog;
	
	/**
	 * Construct new dialog to download new version
	 * @param fd the parent frame
	 */
	public UpdateAvailableDialog(String updateInfo, List<String> changeLog, ActionFinishedListener downloadFinishListener,
			ActionErrorListener downloadErrorListener, ActionCanceledListener downloadCancelListener, JFrame fd) {
		super(Messages.getMessage("checkupdatedia.ti.new.version"), fd);
		this.updateInfo = updateInfo;
		this.changeLog = changeLog;
		this.downloadFinishListener = downloadFinishListener;
		this.downloadErrorListener = downloadErrorListener;
		this.downloadCancelListener = downloadCancelListener;
	}
	
	/**
	 * @see ActionDialog#createContent()
	 */
	@Override
	public JComponent createContent() {
		JPanel p = new ScrollablePanel(new LC().wrapAfter(1));	
		
		JButton showNewVersion = new JButton(Messages.getMessage("checkupdatedia.bt.whats.new"));
		showNewVersion.addActionListener(e -> {
            showChangelog(changeLog);
            
            // remember that we've seen the changelog for this version
            AppConfig.setValue("version.changelogseen", AppConfig.getValue("version.cur"));
        });
		
		JLabel downloadLink = null;
		String text;
		// updateInfo must not be null. A MANUAL_DOWNLOAD: prefix means the rest is a URL for the
		// user to open. Anything else is passed to UpdateDownloader by createAction.
		if(updateInfo.startsWith("MANUAL_DOWNLOAD:")) {
			// we have to do a manual download of the version
			
			String url = updateInfo.substring("MANUAL_DOWNLOAD:".length());
			// Without a URL only the text is shown. Otherwise an underlined link label that opens
			// the URL is added below it.
			if(Stuff.isEmpty(url, true)) {
				// well no url at all
				text = Messages.getMessage("checkupdatedia.in.new.version.nodownload");
			}
			else {
				// an url to use
				text = Messages.getMessage("checkupdatedia.in.new.version.nodownload");
				downloadLink = new JLabel(HtmlText.wrapHtml(HtmlText.wrapUnderline(Messages
						.getMessage("checkupdatedia.in.new.version.download"))));
				downloadLink.addMouseListener(new LinkMouseListener(this, url));
			}
		}
		else {
			text = Messages.getMessage("checkupdatedia.in.new.version");
		}
		// split(2) puts the text and the changelog button in one cell; tag right places the button
		// at the right.
		p.add(new JLabel(text), new CC().split(2));
		p.add(showNewVersion, new CC().tag("right"));
		if(downloadLink != null) {
			p.add(downloadLink);
		}
		
		return p;
	}

	/**
	 * @see ActionDialog#createAction()
	 * 
	 */
	@Override
	public BackgroundAction createAction() {
		// Same prefix test as createContent: a manual download runs no background action.
		if(updateInfo.startsWith("MANUAL_DOWNLOAD:")) {
			return null;
		}
		else {
			UpdateDownloader downloadTask = createTask(updateInfo);
			downloadTask.setFinishListener(downloadFinishListener);
			downloadTask.setErrorListener(downloadErrorListener);
			downloadTask.setCancelListener(downloadCancelListener);
			return downloadTask;
		}
	}

	/**
	 * Overridable so a different downloader can be supplied.
	 */
	protected UpdateDownloader createTask(String downloadUrl) {
		return new UpdateDownloader(downloadUrl);
	}

	/**
	 * @see ActionDialog#cancel()
	 * 
	 */
	@Override
	public void cancel() {
		// Cancel only hides the dialog and notifies the close listener, if one is set.
		setVisible(false);
		if (getCloseListener() != null) {
			getCloseListener().dialogClosed();
		}
	}

	/**
	 * @see ActionDialog#getName()
	 */
	public String getName() {
		return Messages.getMessage("checkupdatedia.ti.load.update");
	}

	/**
	 * @see ActionDialog#applyInput()
	 */
	@Override
	public void applyInput() {
		// ignored, no user input
	}

	/**
	 * @see de.talvano.common.gui.dialogs.ActionDialog#getConfirmText()
	 */
	@Override
	public String getConfirmText() {
		return null;
	}
	
	/**
	 * @see de.talvano.common.gui.dialogs.ActionDialog#getCancelText()
	 */
	@Override
	public String getCancelText() {
		return Messages.getMessage("checkupdatedia.cancel");
	}
	
	/**
	 * Show the change log of the most recent version to the user
	 * 
	 * @param changeLog the change log entries
	 */
	public static void showChangelog(@Nullable List<String> changeLog) {
		
		// A null or empty list shows an error dialog and nothing more.
		if(changeLog == null || changeLog.isEmpty()) {
			GuiUtils.showErrorDialog("Fehler", "Das \u00c4nderungsverzeichnis konnte nicht abgerufen werden.");
			return;
		}

		StringBuilder b = new StringBuilder();
		b.append("<html>");
		b.append("<ul>");
		// Blank entries are skipped. <head/> entries are copied and followed by a blank line; <b>
		// entries get blank lines on both sides; all others become list items.
		for(String entry : changeLog) {
			if(!Stuff.isEmpty(entry, true)) {
				if(entry.startsWith("<head/>")) {
					b.append(entry);
					b.append("<br/><br/>");
				}
				else if(entry.startsWith("<b>")) {
					b.append("<br/><br/>");
					b.append(entry);
					b.append("<br/><br/>");
				}
				else {
					b.append(HtmlText.wrapListItem(entry));
				}
			}
		}
		b.append("</ul>");
		b.append("</html>");
		
		GuiUtils.showDialog(Messages.getMessage("checkupdatedia.ti.changes"), b.toString(), true,
				MainFrames.getMainFrame());
	}
}
