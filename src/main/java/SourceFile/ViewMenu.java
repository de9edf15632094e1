package SourceFile;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

/**
 * The "Ansicht" menu: opens the dialog that chooses the shown questions and holds the display
 * options of the current page. Options are stored in AppConfig under the ids the view factories
 * ask about and are enabled only while the current page accepts them.
 */
public class ViewMenu extends JMenu {

	static final String SHOW_PERCENT = "ddShowPercent";
	static final String SHOW_REF = "ddShowRef";
	static final String SHOW_DIVERGENCE = "ddShowDivergence";

	private final QuestionFilterDialog dialog;
	/** Option id → its check item, in menu order. */
	private final Map<String, JCheckBoxMenuItem> options = new LinkedHashMap<>();
	private SubsetFilter current;
	private StyleAware styleAware;

	public ViewMenu(QuestionFilterDialog dialog) {
		super("Ansicht");
		this.dialog = dialog;

		JMenuItem choose = new JMenuItem("Angezeigte Fragen auswählen…");
		choose.addActionListener(e -> dialog.showDialog());
		add(choose);
		addSeparator();

		addOption(SHOW_PERCENT, "Prozentwerte anzeigen");
		addOption(SHOW_REF, "Vergleichsgruppe anzeigen");
		// The views read this one from AppConfig themselves when the style is applied.
		addOption(SHOW_DIVERGENCE, "Abweichungspfeile anzeigen");
		updateOptions();
	}

	/**
	 * The value an option has before the user ever sets it. Only the comparison group is shown by
	 * default; ddShowDivergence must match the views' AppConfig.getBoolean (default false).
	 */
	static boolean isOptionDefault(String id) {
		return SHOW_REF.equals(id);
	}

	private void addOption(String id, String label) {
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(label, AppConfig.getBooleanOrDefault(id, isOptionDefault(id)));
		item.addActionListener(e -> {
			AppConfig.setBoolean(id, item.isSelected());
			applyStyle();
		});
		options.put(id, item);
		add(item);
	}

	/**
	 * The settings for the current page: an option the page does not accept keeps its default.
	 */
	public StyleSettings getStyleSettings() {
		return new StyleSettings(isActive(SHOW_PERCENT), isActive(SHOW_REF));
	}

	private boolean isActive(String id) {
		if (styleAware == null || !styleAware.accepts(id)) {
			return isOptionDefault(id);
		}
		return options.get(id).isSelected();
	}

	private void updateOptions() {
		for (Map.Entry<String, JCheckBoxMenuItem> option : options.entrySet()) {
			option.getValue().setEnabled(styleAware != null && styleAware.accepts(option.getKey()));
		}
	}

	private void applyStyle() {
		if (styleAware != null) {
			styleAware.applyStyle(getStyleSettings());
		}
	}

	/**
	 * The page's filter changed (or was dropped); views built for it get the current options.
	 */
	public void setCurrent(SubsetFilter current) {
		if (current != this.current) {
			this.current = current;
			applyStyle();
		}
	}

	/**
	 * The dialog notifies this page when the shown questions are confirmed.
	 */
	public void setSelectionListener(SelectionListener listener) {
		dialog.setListener(listener);
	}

	/**
	 * Enables the options the page accepts and applies the current settings to it.
	 */
	public void setStyleAware(StyleAware styleAware) {
		this.styleAware = styleAware;
		updateOptions();
		applyStyle();
	}
}
