package SourceFile;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JFrame;

/**
 * The program's main windows, so dialogs find their owner.
 */
public final class MainFrames {
	private static final List<JFrame> frames = new ArrayList<>();

	private MainFrames() {
	}

	public static synchronized void registerFrame(JFrame frame) {
		if (!frames.contains(frame)) {
			frames.add(frame);
		}
	}

	/** The first registered window; null before there is one. */
	public static synchronized JFrame getMainFrame() {
		return frames.isEmpty() ? null : frames.get(0);
	}

	/** The registered window that has the focus, else the main window. */
	public static synchronized JFrame getActiveFrame() {
		for (JFrame frame : frames) {
			if (frame.isActive()) {
				return frame;
			}
		}
		return getMainFrame();
	}
}
