/*
 * Keeps the main frame from ending up smaller than its minimumSize: after a resize, any side below
 * the limit is raised to it and the frame is resized once with both values.
 */
package SourceFile;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

/**
 * Adapter für Änderungen der Größe des Mainframes; hält die Mindestgröße ein
 */
class FrameResizeListener extends ComponentAdapter {
    final MainFrame frame;

    FrameResizeListener(MainFrame frame) {
        super();
        this.frame = frame;
    }

    @Override
    public void componentResized(ComponentEvent event) {
        int width = frame.getWidth();
        int height = frame.getHeight();
        // Example: a drag to 800x900 with a minimum of 976x759 raises only the width, giving
        // setSize(976, 900). When neither side is below the limit, no call is made.
        boolean resize = false;
        if (width < frame.minimumSize.width) {
            resize = true;
            width = frame.minimumSize.width;
        }
        if (height < frame.minimumSize.height) {
            resize = true;
            height = frame.minimumSize.height;
        }
        if (resize) frame.setSize(width, height);
    }

}
