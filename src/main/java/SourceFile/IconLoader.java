package SourceFile;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

/**
 * Loads the program's icons (PNG files in SourceFile/icons on the class path) by name.
 */
public final class IconLoader {
	private static final Logger LOG = Logger.getLogger(IconLoader.class.getName());

	private static final String FOLDER = "/SourceFile/icons/";

	private static final Map<String, ImageIcon> cache = new HashMap<>();

	private IconLoader() {
	}

	/**
	 * The icon of the given name; an unknown name gives a blank 16×16 icon (and a warning in the
	 * log), never null.
	 */
	public static synchronized ImageIcon load(String name) {
		ImageIcon icon = cache.get(name);
		if (icon == null) {
			URL url = IconLoader.class.getResource(FOLDER + name + ".png");
			if (url != null) {
				icon = new ImageIcon(url);
			} else {
				LOG.log(Level.WARNING, "Icon not found: " + name);
				icon = new ImageIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB));
			}
			cache.put(name, icon);
		}
		return icon;
	}

	/** The icon scaled to the given size. */
	public static ImageIcon load(String name, Dimension size) {
		ImageIcon icon = load(name);
		if (icon.getIconWidth() == size.width && icon.getIconHeight() == size.height) {
			return icon;
		}
		return new ImageIcon(icon.getImage().getScaledInstance(size.width, size.height, Image.SCALE_SMOOTH));
	}

	/** The image of the icon at the given size, e.g. for a window icon. */
	public static Image loadIconImage(String name, Dimension size) {
		return load(name, size).getImage();
	}

	/** The icon of a significance level. */
	public static ImageIcon getIcon(Comparability comparability) {
		return load(comparability.getIconName());
	}

	/** The small (16×16) icon of a significance level. */
	public static ImageIcon getSmallIcon(Comparability comparability) {
		return load(comparability.getIconName() + "_klein");
	}

	/** The colour a correlation class is shown in. */
	public static Color getColor(CorrelationType type) {
		return type.getColor();
	}
}
