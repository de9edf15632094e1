package SourceFile;

import javax.swing.ImageIcon;

/**
 * Counter over the Comparability levels. Values, labels, descriptions and unit are all taken from
 * Comparability.
 */
public class DeviationSignificance extends ValueCounter {

	private static ImageIcon[] icons, smallIcons;

	@Override
	protected double[] getValues() {
		return Comparability.getValues();
	}

	@Override
	public String[] getLabels() {
		return Comparability.getLabels();
	}

	@Override
	public String[] getDescriptions() {
		return Comparability.getDescriptions();
	}

	@Override
	public String getTitle() {
		return "Signifikanz der Abweichung";
	}

	@Override
	public String getUnit() {
		return Comparability.getUnit();
	}

	@Override
	public ImageIcon[] getIcons() {
		// Cached in a static array shared by all instances, so the class is the lock. Icon i
		// belongs to constant i in declaration order, and that order must match getValues.
		synchronized (DeviationSignificance.class) {
			if (icons == null) {
				Comparability[] levels = Comparability.values();
				icons = new ImageIcon[levels.length];
				for (int i = 0; i < levels.length; i++) {
					icons[i] = IconLoader.getIcon(levels[i]);
				}
			}
			return icons;
		}
	}

	@Override
	public ImageIcon[] getSmallIcons() {
		// Same caching, lock and index rule as the large icons.
		synchronized (DeviationSignificance.class) {
			if (smallIcons == null) {
				Comparability[] levels = Comparability.values();
				smallIcons = new ImageIcon[levels.length];
				for (int i = 0; i < levels.length; i++) {
					smallIcons[i] = IconLoader.getSmallIcon(levels[i]);
				}
			}
			return smallIcons;
		}
	}

	@Override
	public boolean isDeviation() {
		return true;
	}
}
