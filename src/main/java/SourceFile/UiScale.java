package SourceFile;

/**
 * Sizes scaled for the screen.
 */
public final class UiScale {
	private UiScale() {
	}

	/** The size times the screen's UI scale (GuiUtils.UI_SCALE). */
	public static float scale(float size) {
		return size * GuiUtils.UI_SCALE;
	}
}
