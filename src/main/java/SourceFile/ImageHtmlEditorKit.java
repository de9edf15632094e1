/*
 * HTML editor kit whose views all come from one shared ImageViewFactory, so images render as
 * HtmlImageView.
 */
package SourceFile;

import javax.swing.text.ViewFactory;
import javax.swing.text.html.HTMLEditorKit;

class ImageHtmlEditorKit extends HTMLEditorKit {

	private static ViewFactory viewFactory = new ImageViewFactory();

	@Override
	public ViewFactory getViewFactory() {
		return viewFactory;
	}

}
