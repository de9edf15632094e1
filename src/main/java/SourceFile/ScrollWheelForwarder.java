/*
 * Listens to wheel events on an inner scroll pane. When that pane has no scroll bar, or is already
 * at the edge in the wheel's direction, the event is re-dispatched to the nearest ancestor that is
 * not a plain JScrollPane, so the outer view scrolls instead. A rotation of zero is ignored.
 */
package SourceFile;

import java.awt.Container;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;

import javax.swing.JScrollPane;

/**
 * Passes wheel events on to the enclosing component once the scroll pane
 * cannot scroll any further in the wheel's direction.
 */
/*package*/ class ScrollWheelForwarder implements MouseWheelListener {

    final JScrollPane scrollPane;
    final /*package*/ DetailedQuestionView view;

    /*package*/ ScrollWheelForwarder(DetailedQuestionView detailedQuestionView, JScrollPane jScrollPane) {
        view = detailedQuestionView;
        scrollPane = jScrollPane;
    }

    @Override
    public void mouseWheelMoved(MouseWheelEvent e) {
        // A negative rotation scrolls up, so it is forwarded only at the top.
        if (e.getWheelRotation() < 0) {
            if (scrollPane.getVerticalScrollBar().isVisible()) {
                if (scrollPane.getViewport().getViewPosition().getY() == 0.0) {
                    forwardToParent(scrollPane, e);
                }
            } else {
                forwardToParent(scrollPane, e);
            }
        } else if (e.getWheelRotation() > 0) {
            if (scrollPane.getVerticalScrollBar().isVisible()) {
                // At the bottom when maximum <= value + extent, for example maximum 500, value 300
                // and extent 200.
                if (scrollPane.getVerticalScrollBar().getMaximum() <= scrollPane.getVerticalScrollBar().getValue() + scrollPane.getVerticalScrollBar().getModel().getExtent()) {
                    forwardToParent(scrollPane, e);
                }
            } else {
                forwardToParent(scrollPane, e);
            }
        }
    }

    // Dispatches the event to the first ancestor that is not itself a JScrollPane.
    public void forwardToParent(JScrollPane pane, MouseWheelEvent e) {
        boolean climbing = true;
        Container container = pane;
        while (climbing) {
            container = container.getParent();
            if (container == null) {
                break;
            }
            // Uses an exact class comparison, so a subclass of JScrollPane stops the climb.
            climbing = container.getClass() == JScrollPane.class;
        }
        // When the top of the hierarchy is reached, the event is dropped.
        if (!climbing) {
            container.dispatchEvent(e);
        }
    }
}
