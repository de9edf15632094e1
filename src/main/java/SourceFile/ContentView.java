package SourceFile;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import net.miginfocom.layout.AC;
import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;
import net.miginfocom.swing.MigLayout;

/**
 * Legende eines Zählers: je Wert Symbol, Bezeichnung und Anzahl. An eine Seite gebunden, blenden
 * Kontrollkästchen die Ansichten eines Werts ein und aus.
 */
public class ContentView extends JPanel {

	/** Legende je Zähler. */
	private static final Map<ValueCounter, WeakReference<ContentView>> LEGENDS = new WeakHashMap<>();

	/** Dargestellter Zähler. */
	private final ValueCounter counter;

	/** Anzahl je Wert. */
	private final JLabel[] countLabels;

	/** Gebundene Seite, oder <code>null</code>. */
	private GroupPanel group;

	private ContentView(ValueCounter counter) {
		super(new MigLayout(new LC().insetsAll("0").gridGapY("0"), new AC().gap("rel").gap("rel").gap("unrel")));
		this.counter = counter;
		setOpaque(false);
		countLabels = new JLabel[counter.getLabels().length];
		for (int i = 0; i < countLabels.length; i++) {
			countLabels[i] = new JLabel();
		}
	}

	/**
	 * Liefert die Legende des Zählers; sie folgt dessen Änderungen.
	 *
	 * @param counter Zähler
	 * @return Legende
	 */
	public static synchronized ContentView create(ValueCounter counter) {
		// One legend per counter: the sidebar asks on every page change, and a counter keeps its
		// listeners for good.
		WeakReference<ContentView> known = LEGENDS.get(counter);
		ContentView view = known == null ? null : known.get();
		if (view == null) {
			ContentView created = new ContentView(counter);
			counter.addListener(index -> SwingUtilities.invokeLater(() -> created.updateCount(index)));
			LEGENDS.put(counter, new WeakReference<>(created));
			view = created;
		}
		view.group = null;
		view.build(null);
		return view;
	}

	/**
	 * Baut die Zeilen auf, mit Kontrollkästchen, wenn Markierungen gegeben sind.
	 */
	private void build(boolean[] flags) {
		removeAll();
		String heading = counter.getTitle();
		String unit = counter.getUnit();
		if (unit != null && !unit.isEmpty()) {
			heading += " (" + unit + ")";
		}
		JLabel title = UiFactory.getInstance().createBoldLabel();
		title.setText(heading);
		add(title, new CC().spanX().wrap());

		String[] labels = counter.getLabels();
		String[] descriptions = counter.getDescriptions();
		ImageIcon[] icons = counter.getSmallIcons();
		List<JCheckBox> boxes = new ArrayList<>();
		GroupPanel target = group;
		for (int i = 0; i < labels.length; i++) {
			String tooltip = descriptions != null && i < descriptions.length ? descriptions[i] : null;
			if (flags != null) {
				JCheckBox box = new JCheckBox();
				box.setOpaque(false);
				box.setSelected(i < flags.length && flags[i]);
				box.setToolTipText(tooltip);
				box.addItemListener(e -> target.setSelection(getFlags(boxes)));
				boxes.add(box);
				add(box);
			}
			JLabel label = new JLabel(labels[i]);
			if (icons != null && i < icons.length) {
				label.setIcon(icons[i]);
			}
			label.setToolTipText(tooltip);
			add(label);
			updateCount(i);
			countLabels[i].setToolTipText(tooltip);
			add(countLabels[i], new CC().alignX("right").wrap());
		}
		if (target != null) {
			target.checkBoxes = boxes;
		}
		revalidate();
	}

	private static boolean[] getFlags(List<JCheckBox> boxes) {
		boolean[] flags = new boolean[boxes.size()];
		for (int i = 0; i < flags.length; i++) {
			flags[i] = boxes.get(i).isSelected();
		}
		return flags;
	}

	private void updateCount(int index) {
		int[] counts = counter.getCounts();
		if (index >= 0 && index < countLabels.length && index < counts.length) {
			countLabels[index].setText(String.valueOf(counts[index]));
		}
	}

	/**
	 * Bindet die Legende an die Seite: je Wert ein Kontrollkästchen mit der Markierung der Seite.
	 *
	 * @param group Seite, deren Ansichten die Kontrollkästchen ein- und ausblenden
	 */
	public void bindGroup(GroupPanel group) {
		this.group = group;
		group.setSelectionModel(this);
		build(group.getSelection());
	}

	/**
	 * @return Bezeichnungen der Werte
	 */
	public String[] getOptions() {
		return counter.getLabels();
	}
}
