package SourceFile;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The sample data file the tests share, and the lookups they make on it and on components.
 */
final class Sample {
	static final File FILE = new File("sample/beispiel.destil");

	private Sample() {
	}

	static ItemCatalog load() throws Exception {
		return DataReader.read(FILE, null);
	}

	static Question question(ItemCatalog catalog, int id) {
		for (Iterator<QuestionItem> it = catalog.iterateQuestions(); it.hasNext();) {
			QuestionItem item = it.next();
			if (item.getId() == id && item.isQuestion()) {
				return (Question) item;
			}
		}
		throw new IllegalArgumentException("no question " + id);
	}

	/** Every component of the type below root, root itself included. */
	static <T> List<T> find(Component root, Class<T> type) {
		List<T> found = new ArrayList<>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof Container) {
			for (Component child : ((Container) root).getComponents()) {
				found.addAll(find(child, type));
			}
		}
		return found;
	}
}
