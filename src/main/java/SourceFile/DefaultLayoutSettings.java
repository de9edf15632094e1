/*
 * Supplies font names and AWT fonts for text through one shared instance. resolveFontNames turns a
 * list or comma-separated text into trimmed, non-blank names and falls back to the single default
 * name. getFont first tries an installed system family of the requested name, then the bundled
 * TrueType font at the requested size, and last a plain Font of that name. The set of system
 * families and the bundled font are each loaded lazily, once, under the instance lock, so both may
 * be called from several threads.
 */
package SourceFile;

import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.GraphicsEnvironment;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jetbrains.annotations.Nullable;

/**
 * The program's font names: Helvetica for PDF text, and for chart text the AWT font of that name or,
 * where the system lacks it, the bundled DejaVu Sans.
 */
public final class DefaultLayoutSettings implements FontResolver {

    private static final Logger LOGGER = Logger.getLogger(DefaultLayoutSettings.class.getName());
    private static final List<String> DEFAULT_NAMES = Collections.singletonList("Helvetica");
    private static final DefaultLayoutSettings INSTANCE = new DefaultLayoutSettings();

    private Set<String> systemFamilies;
    private Font bundledFont;
    private boolean bundledLoaded;

    private DefaultLayoutSettings() {
    }

    public static DefaultLayoutSettings getInstance() {
        return INSTANCE;
    }

    /**
     * The fonts named by the source: a list of names or a comma-separated text; the default names
     * when the source is null or names nothing.
     */
    @Override
    public List<String> resolveFontNames(@Nullable Object fontSource) {
        List<String> names = new ArrayList<>();
        // List elements go through toString, so non-string entries are kept by their text; null or
        // blank entries are dropped.
        if (fontSource instanceof List) {
            for (Object name : (List<?>) fontSource) {
                if (name != null && !name.toString().isBlank()) {
                    names.add(name.toString().trim());
                }
            }
        } else if (fontSource != null) {
            // Any other source is read as text: "Arial, , Verdana " gives [Arial, Verdana], with
            // the empty middle part skipped.
            for (String name : fontSource.toString().split(",")) {
                if (!name.isBlank()) {
                    names.add(name.trim());
                }
            }
        }
        // If nothing survives the filtering, as with " , " or an empty list, the shared default
        // list is returned instead of an empty one.
        return names.isEmpty() ? DEFAULT_NAMES : Collections.unmodifiableList(names);
    }

    @Override
    public List<String> resolveFallbackFontNames(@Nullable Object fontSource) {
        // The source is ignored, so every caller gets the same single default name.
        return DEFAULT_NAMES;
    }

    @Override
    public Font getFont(String fontName, int fontSize) {
        // The lookup ignores case, so "helvetica" uses an installed "Helvetica" family.
        if (isSystemFamily(fontName)) {
            return new Font(fontName, Font.PLAIN, fontSize);
        }
        Font bundled = getBundledFont();
        if (bundled != null) {
            // The bundled face is used whatever name was asked for; only the style and the point
            // size are applied.
            return bundled.deriveFont(Font.PLAIN, (float) fontSize);
        }
        // This is reached only when the font is neither installed nor bundled; AWT then
        // substitutes its own default face for the unknown name.
        return new Font(fontName, Font.PLAIN, fontSize);
    }

    private synchronized boolean isSystemFamily(String name) {
        if (systemFamilies == null) {
            // CASE_INSENSITIVE_ORDER makes contains ignore case; the platform's family list is
            // read only on the first call.
            systemFamilies = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
            systemFamilies.addAll(Arrays.asList(GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames()));
        }
        return systemFamilies.contains(name);
    }

    private synchronized Font getBundledFont() {
        if (!bundledLoaded) {
            // The flag is set before the attempt, so a missing or unreadable resource is tried and
            // logged once; later calls return null straight away.
            bundledLoaded = true;
            try (InputStream in = DefaultLayoutSettings.class.getResourceAsStream("/de/talvano/common/DejaVuSans.ttf")) {
                if (in != null) {
                    bundledFont = Font.createFont(Font.TRUETYPE_FONT, in);
                } else {
                    LOGGER.severe("DejaVuSans.ttf not found as resource");
                }
            } catch (IOException | FontFormatException e) {
                LOGGER.log(Level.SEVERE, "Could not load DejaVuSans.ttf", e);
            }
        }
        return bundledFont;
    }
}
