package SourceFile;

import java.util.List;

/**
 * An object that provides text elements.
 */
public interface TextItemSource {

    /**
     * Obtains a list of text items.
     */
    List<String> getItems();
}
