/*
 * View factory that gives IMG elements an HtmlImageView and leaves every other element to the
 * standard HTML factory.
 */
package SourceFile;

import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;

class ImageViewFactory extends HTMLEditorKit.HTMLFactory {

	@Override
	public View create(Element elem) {
		AttributeSet attrs = elem.getAttributes();
		Object elementName = attrs.getAttribute(StyleConstants.NameAttribute);
		// The name attribute is a plain Object, so its type is checked before the cast to
		// HTML.Tag.
		if (elementName instanceof HTML.Tag) {
			HTML.Tag kind = (HTML.Tag) elementName;
			if (kind == HTML.Tag.IMG) {
				return new HtmlImageView(elem);
			}
		}
		return super.create(elem);
	}
}
