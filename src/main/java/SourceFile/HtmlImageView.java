package SourceFile;

import javax.swing.text.Element;
import javax.swing.text.html.ImageView;

/**
 * Image view that loads its picture before the first layout, so the text around an image is laid
 * out with the image's real size instead of a placeholder.
 */
class HtmlImageView extends ImageView {

	HtmlImageView(Element elem) {
		super(elem);
		setLoadsSynchronously(true);
	}
}
