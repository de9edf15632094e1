package SourceFile;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * Seite mit einer Ansicht je angezeigtem Element des Fragebogens. Die Ansichten entstehen durch
 * die Fabrik der Seite und füllen den Zähler, den die Seitenleiste als Legende zeigt; über die
 * Legende lassen sich die Ansichten einzelner Stufen ausblenden.
 */
public class GroupPanel extends FormPanel implements ContentPage, StyleAware, SelectionListener {

	/** Fabrik der Ansichten. */
	private final QuestionViewFactory factory;

	/** Zähler, den die Ansichten füllen. */
	private final ValueCounter counter;

	private String title;

	/** Hilfetext in HTML. */
	private String content;

	/** Die Ansichten werden nur einmal erzeugt. */
	private boolean built;

	/** Ansichten der Fragen in der Reihenfolge des Fragebogens. */
	private final Map<Question, QuestionView> views = new LinkedHashMap<>();

	/** Alle Ansichten (auch Überschriften) in der Reihenfolge der Seite. */
	private final List<QuestionView> allViews = new ArrayList<>();

	/** Angezeigte Stufen des Zählers; <code>null</code> bis zur ersten Auswahl (alle). */
	private boolean[] selection;

	/** Element, das nach dem Anzeigen in den sichtbaren Bereich gerollt wird. */
	private QuestionItem preselected;

	/** Kontrollkästchen der Legende, gesetzt durch ContentView.bindGroup. */
	protected List<JCheckBox> checkBoxes;

	/** Legende, die an diese Seite gebunden ist. */
	private ContentView selectionModel;

	public GroupPanel(ReportWindow window, String title, QuestionViewFactory factory, ValueCounter counter) {
		super(window, new MigLayout(new LC().wrapAfter(1).fillX().insetsAll("11").hideMode(3)));
		this.title = title;
		this.factory = factory;
		this.counter = counter;
	}

	/**
	 * Erzeugt beim ersten Aufruf eine Ansicht je nicht übersprungenem Element des Fragebogens.
	 */
	@Override
	public void applyState(NavigationController navigation) {
		super.applyState(navigation);
		if (built) {
			return;
		}
		built = true;
		ItemCatalog model = navigation.getModel();
		Iterator<QuestionItem> items = model.iterateQuestions();
		while (items.hasNext()) {
			QuestionItem item = items.next();
			if (item.isSkipped()) {
				continue;
			}
			QuestionView view = factory.createView(item, model);
			// Factories return no view for question types they do not show.
			if (view != null) {
				addItem(item, view);
			}
		}
	}

	/**
	 * Fügt die Ansicht eines Elements als neue Zeile hinzu und gibt ihr den Zähler der Seite.
	 *
	 * @param item Element
	 * @param view dessen Ansicht
	 */
	protected void addItem(QuestionItem item, QuestionView view) {
		add(view.getComponent(), new CC().growX());
		allViews.add(view);
		if (item instanceof Question) {
			views.put((Question) item, view);
		}
		updateVisibility(view, getSelection());
	}

	/**
	 * @param question Frage
	 * @return Ansicht der Frage, oder <code>null</code>, wenn die Seite keine hat
	 */
	public QuestionView findView(Question question) {
		return views.get(question);
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getTitle() {
		return title;
	}

	/**
	 * Setzt den Hilfetext der Seitenleiste.
	 *
	 * @param content Text in HTML
	 */
	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public String getText() {
		return content;
	}

	/**
	 * Verwirft Hilfetext und vorgemerktes Element vor dem erneuten Anzeigen der Seite.
	 */
	public void clearContent() {
		content = null;
		preselected = null;
	}

	/**
	 * Rollt die Ansicht des Elements in den sichtbaren Bereich, sobald die Seite angeordnet ist.
	 *
	 * @param item Element
	 */
	public void selectItem(QuestionItem item) {
		preselected = item;
		SwingUtilities.invokeLater(() -> {
			if (preselected != item) {
				return;
			}
			for (QuestionView view : allViews) {
				if (view.getItem() == item) {
					JComponent component = view.getComponent();
					validate();
					component.scrollRectToVisible(new Rectangle(0, 0, component.getWidth(), component.getHeight()));
					break;
				}
			}
		});
	}

	/**
	 * Die Seite wird angezeigt: die Sichtbarkeit der Ansichten wird neu bestimmt.
	 */
	public void activate() {
		setSelection(getSelection());
	}

	/**
	 * Die Seite wird verlassen.
	 */
	public void deactivate() {
	}

	/**
	 * @return <code>true</code>, wenn die Seite eine Gruppe den übrigen Fragebögen gegenüberstellt
	 */
	protected boolean isOneGroupMode() {
		return false;
	}

	/**
	 * @return Legende, die an diese Seite gebunden ist, oder <code>null</code>
	 */
	public ContentView getSelectionModel() {
		return selectionModel;
	}

	void setSelectionModel(ContentView selectionModel) {
		this.selectionModel = selectionModel;
	}

	/**
	 * Zeigt nur die Ansichten der Stufen, deren Markierung gesetzt ist.
	 *
	 * @param flags eine Markierung je Wert des Zählers
	 */
	public void setSelection(boolean[] flags) {
		selection = flags.clone();
		for (QuestionView view : allViews) {
			updateVisibility(view, selection);
		}
		revalidate();
		repaint();
	}

	/**
	 * @return eine Markierung je Wert des Zählers; ohne Auswahl alle gesetzt
	 */
	public boolean[] getSelection() {
		if (selection == null) {
			boolean[] all = new boolean[counter == null ? 0 : counter.getLabels().length];
			Arrays.fill(all, true);
			return all;
		}
		return selection.clone();
	}

	/**
	 * Fragen des aktuellen Filters bleiben ausgeblendet; sie werden in der Seitenleiste gezeigt.
	 * Nur Ansichten angezeigter Fragen zählen im Zähler der Seite.
	 */
	private void updateVisibility(QuestionView view, boolean[] flags) {
		QuestionItem item = view.getItem();
		if (view instanceof DetailedQuestionView && counter != null) {
			((DetailedQuestionView) view).setValueCounter(item.isHidden() ? null : counter);
		}
		SubsetFilter current = getCurrent();
		if (item instanceof Question && current != null && current.containsQuestion((Question) item)) {
			view.getComponent().setVisible(false);
		} else if (view instanceof DetailedQuestionView && flags.length > 0) {
			((DetailedQuestionView) view).updateVisibility(flags);
		} else {
			view.getComponent().setVisible(!item.isHidden());
		}
	}

	@Override
	public ValueCounter getContent() {
		return counter;
	}

	@Override
	public void applyStyle(StyleSettings settings) {
		for (QuestionView view : allViews) {
			if (view instanceof StyleAware) {
				((StyleAware) view).applyStyle(settings);
			}
		}
		revalidate();
		repaint();
	}

	@Override
	public boolean accepts(String optionId) {
		return factory.isSettingShown(optionId);
	}

	/**
	 * Die Ausblende-Markierungen der Elemente haben sich geändert.
	 */
	@Override
	public void selectionConfirmed() {
		setSelection(getSelection());
	}
}
