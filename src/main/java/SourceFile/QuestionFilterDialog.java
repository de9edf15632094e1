/*
 * A non-blocking dialog for choosing which items of the model are hidden. createContent builds
 * bulk controls that show or hide all items of one kind, a combo box of named selections, and a
 * scroll panel that refreshContent fills with one QuestionRow per item. Named selections are kept
 * as one JSON object under the config key destil.item.selections, mapping each name to an array of
 * item ids; the load, save and delete helpers each reread the whole string and write it back.
 * Subclasses supply the model, and confirming calls the optional SelectionListener.
 */
package SourceFile;

import com.github.openjson.JSONArray;
import com.github.openjson.JSONObject;

import de.talvano.common.Stuff;
import de.talvano.common.gui.AbstractDialog;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public abstract class QuestionFilterDialog extends AbstractDialog {

	private static final Logger LOG = Logger.getLogger(QuestionFilterDialog.class.getName());
	private SelectionListener listener;
	/**
	 * Filled by refreshContent; each QuestionRow also copies this panel's background onto its
	 * check box.
	 */
	final ScrollablePanel panel = new ScrollablePanel(new LC().wrap());

	public QuestionFilterDialog() {
		super("Angezeigte Fragen auswählen...", null);
	}

	@Override
	public boolean applyChanges() {
		// Item hidden flags are already changed while the dialog is open, so applying only
		// notifies the listener, if one is set, and returns true in every case.
		if (listener != null) {
			listener.selectionConfirmed();
		}
		return true;
	}

	/**
	 * Liefert das aktuelle Fragebogenmodell.
	 * 
	 * @return Fragebogen
	 */
	protected abstract ItemCatalog getModel();

	@Override
	public JComponent createContent() {
		// The choose handler compares these exact strings, so renaming an entry here silently
		// changes which items it affects.
		JComboBox<String> typSel = new JComboBox<>(new String[] { "Elemente", "Freitexte", "Fragen", "Texte/Überschriften" });
		// With the label and button these read as one phrase; only "ab" hides, any other choice
		// shows.
		JComboBox<String> modeSel = new JComboBox<>(new String[] { "aus", "ab" });
		JButton choose = new JButton("wählen");
		choose.addActionListener(e -> {
			String typ = (String) typSel.getSelectedItem();
			boolean hide = "ab".equals(modeSel.getSelectedItem());
			Iterator<QuestionItem> it = getModel().iterateQuestions();
			while (it.hasNext()) {
				QuestionItem q = it.next();
				// "Elemente" matches none of these skip clauses, so it touches every item; for
				// example "Fragen" with "ab" hides every question and leaves free texts and texts
				// unchanged.
				if (("Freitexte".equals(typ) && !q.isFreeText()) || ("Fragen".equals(typ) && !q.isQuestion())
						|| ("Texte/Überschriften".equals(typ) && !q.isText())) {
					continue;
				}
				q.setHidden(hide);
			}
			// Rebuilds the rows so their check boxes match the new hidden flags.
			refreshContent();
		});

		JComboBox<String> selectionSel = new JComboBox<>();
		// Filled from config when the content is built; the placeholder entry comes first.
		refreshSelectionBox(selectionSel);
		JButton apply = new JButton("anwenden");
		apply.addActionListener(e -> applySelection(selectionSel));
		JButton save = new JButton("speichern");
		save.addActionListener(e -> saveCurrentSelection(selectionSel));
		JButton del = new JButton("löschen");
		del.addActionListener(e -> deleteCurrentSelection(selectionSel));

		ScrollablePanel content = new ScrollablePanel(new LC().wrap());
		content.add(new JLabel("Wählen Sie hier aus, welche Fragen und Überschriften angezeigt werden sollen."));

		// Select
		content.add(new JLabel("Alle"), new CC().split(4));
		content.add(typSel);
		content.add(modeSel);
		content.add(choose);

		// Save selection
		content.add(new JLabel("Auswahl"), new CC().split(5));
		content.add(selectionSel);
		content.add(apply);
		content.add(save);
		content.add(del);

		content.add(GuiUtils.createScrollPane(panel), new CC().growX().growY());

		return content;
	}

	/**
	 * Returns the stored names sorted, with the placeholder "<neue Auswahl>" inserted in front
	 * after sorting; an empty or unparsable config yields the placeholder alone.
	 */
	private List<String> loadSelectionNames() {
		String json = AppConfig.getLongValue("destil.item.selections");
		if (Stuff.isEmpty(json)) {
			return List.of("<neue Auswahl>");
		}
		try {
			JSONObject o = new JSONObject(json);
			List<String> result = new LinkedList<>(o.keySet());
			Collections.sort(result);
			result.add(0, "<neue Auswahl>");
			return result;
		} catch (Exception ex) {
			LOG.log(Level.SEVERE, "beim JSON parsen/erzeugen", ex);
			return List.of("<neue Auswahl>");
		}
	}

	/**
	 * Reads the ids stored under name into a new set; an empty config, or any failure while
	 * parsing, including a missing name or a non-string id, yields an empty set.
	 */
	private Set<String> loadSelection(String name) {
		String json = AppConfig.getLongValue("destil.item.selections");
		if (Stuff.isEmpty(json)) {
			return Set.of();
		}
		try {
			Set<String> result = new HashSet<>();
			JSONObject o = new JSONObject(json);
			JSONArray ids = (JSONArray) o.get(name);
			for (int i = 0; i < ids.length(); i++) {
				result.add((String) ids.get(i));
			}
			return result;
		} catch (Exception ex) {
			LOG.log(Level.SEVERE, "beim JSON parsen/erzeugen", ex);
			return Set.of();
		}
	}

	/**
	 * Adds or replaces the entry for name and writes the whole object back; if the stored text
	 * cannot be parsed nothing is written, so existing selections stay as they were.
	 */
	private void saveSelection(String name, Set<String> ids) {
		String json = AppConfig.getLongValue("destil.item.selections");
		JSONObject o = null;
		try {
			if (Stuff.isEmpty(json)) {
				o = new JSONObject();
			} else {
				o = new JSONObject(json);
			}
			// The array takes the set's iteration order, which is unspecified for a HashSet.
			o.put(name, new JSONArray(ids));
			AppConfig.setLongValue("destil.item.selections", o.toString());
		} catch (Exception ex) {
			LOG.log(Level.SEVERE, "beim JSON parsen/erzeugen", ex);
		}
	}

	/**
	 * With no stored config there is nothing to delete; removing a name that is absent still
	 * rewrites the unchanged object.
	 */
	private void deleteSelection(String name) {
		String json = AppConfig.getLongValue("destil.item.selections");
		JSONObject o = null;
		if (Stuff.isEmpty(json)) {
			return;
		} else {
			try {
				o = new JSONObject(json);
				o.remove(name);
				AppConfig.setLongValue("destil.item.selections", o.toString());
			} catch (Exception ex) {
				LOG.log(Level.SEVERE, "beim JSON parsen/erzeugen", ex);
			}
		}
	}

	/**
	 * Shows exactly the items whose id is in the stored set and hides the rest. Each matched id is
	 * removed from the set, so what remains counts stored ids missing from the model; for example
	 * 10 stored ids of which 8 match leave rest 2 and the message reports 2 of 10.
	 */
	private void applySelection(JComboBox<String> selector) {
		String sel = (String) selector.getSelectedItem();
		if ("<neue Auswahl>".equals(sel)) {
			return;
		}

		Set<String> ids = loadSelection(sel);
		int sum = ids.size();
		Iterator<QuestionItem> it = getModel().iterateQuestions();
		while (it.hasNext()) {
			QuestionItem q = it.next();
			// remove returns true only for the first item carrying an id, so a later item with the
			// same id is hidden.
			q.setHidden(!ids.remove(String.valueOf(q.getId())));
		}
		refreshContent();

		int rest = ids.size();
		if (rest > 0) {
			JOptionPane.showMessageDialog(this, rest + " Elemente (von " + sum + ")" + " aus der gespeicherten Auswahl\n\""
					+ sel + "\"\n" + "wurden nicht gefunden.");
		}
	}

	private void saveCurrentSelection(JComboBox<String> selector) {
		String sel = (String) selector.getSelectedItem();
		if ("<neue Auswahl>".equals(sel)) {
			// The placeholder has no stored set, so saving it asks for a new name; empty names and
			// the placeholder text are refused.
			sel = JOptionPane.showInputDialog(this, "Name für die neue gespeicherte Auswahl:");
			if (Stuff.isEmpty(sel) || "<neue Auswahl>".equals(sel)) {
				JOptionPane.showMessageDialog(this, "Kein Name angegeben - Speichern abgebrochen.");
				return;
			}
		}
		// Overwriting an existing name, including the one currently selected, needs confirmation.
		if (loadSelectionNames().contains(sel)) {
			if (!confirm("Wirklich überschreiben?",
					"Wollen Sie die gespeicherte Auswahl\n\"" + sel + "\"\n" + "wirklich überschreiben?")) {
				JOptionPane.showMessageDialog(this, "Speichern abgebrochen.");
				return;
			}
		}

		// Ids are stored as strings so they match the String.valueOf form that applySelection
		// looks up.
		Set<String> ids = new HashSet<>();
		Iterator<QuestionItem> it = getModel().iterateQuestions();
		while (it.hasNext()) {
			QuestionItem q = it.next();
			if (!q.isHidden()) {
				ids.add(String.valueOf(q.getId()));
			}
		}

		saveSelection(sel, ids);
		// Refilling the box resets its selection, so the saved name is selected again afterwards.
		refreshSelectionBox(selector);
		selector.setSelectedItem(sel);
	}

	private void deleteCurrentSelection(JComboBox<String> selector) {
		String sel = (String) selector.getSelectedItem();
		if ("<neue Auswahl>".equals(sel)) {
			return;
		}

		if (confirm("Wirklich löschen?",
				"Wollen Sie die gespeicherte Auswahl\n\"" + sel + "\"\n" + "wirklich löschen?")) {
			deleteSelection(sel);
			refreshSelectionBox(selector);
		}
	}

	private boolean confirm(String title, String message) {
		// Only an explicit yes counts; no or closing the prompt returns false.
		return JOptionPane.showConfirmDialog(this, message, title, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
	}

	private void refreshSelectionBox(JComboBox<String> selector) {
		selector.removeAllItems();
		for (String sel : loadSelectionNames()) {
			selector.addItem(sel);
		}
	}

	@Override
	public void refreshContent() {
		// Rows are rebuilt from scratch, so each call creates new check boxes bound to the current
		// items.
		panel.removeAll();
		Iterator<QuestionItem> it = getModel().iterateQuestions();
		while (it.hasNext()) {
			QuestionItem q = it.next();
			// The shared size group gives all rows the same width in the layout.
			panel.add(new QuestionRow(this, q), new CC().sizeGroupX("items"));
		}
		panel.revalidate();
	}

	@Override
	public void showDialog() {
		// Packing first sizes the window to the content from createContent.
		pack();
		super.showDialog();
	}

	public void setListener(SelectionListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean isBlocking() {
		return false;
	}

}
