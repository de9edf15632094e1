/*
 * Preview canvas for the question dialog: after the default painting it lets the owner adjust its
 * renderer, then draws the owner's answer matrix at the owner's canvas size.
 */
package SourceFile;

import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JPanel;

class QuestionCanvas extends JPanel {
    final QuestionDialogBase owner;

    QuestionCanvas(QuestionDialogBase questionDialogBase) {
        super();
        owner = questionDialogBase;
    }

    @Override
    protected void paintComponent(Graphics graphics) {
        super.paintComponent(graphics);
        owner.onRendererChange(owner.renderer);
        owner.renderer.render((Graphics2D) graphics, owner.getCanvasSize(), owner.answerMatrix, null, null, null, null, null);
    }
}
