/*
 * Transparent panel holding one grey label whose text comes from a status message; a null message
 * empties the text.
 */
package SourceFile;

import java.awt.Color;

import javax.swing.JLabel;

import net.miginfocom.layout.CC;
import net.miginfocom.layout.LC;

public class MessagePanel extends ScrollablePanel {
    private JLabel label = UiFactory.getInstance().createPlainLabel();

    public MessagePanel() {
        super(new LC());
        label.setForeground(new Color(0x666666));
        add(label, new CC());
        setOpaque(false);
    }

    public void setMessage(StatusMessage msg) {
        String text = "";
        if (msg != null) {
            text = msg.getText();
        }
        label.setText(text);
    }
}
