/*
 * Supplies a TextProcessor that does nothing: both methods return the text unchanged and add no
 * runs, for callers that need no markup handling.
 */
package SourceFile;

import java.util.List;
import java.util.StringTokenizer;

public class PlainTextProcessor implements TextProcessor {

    private static PlainTextProcessor instance;

    private PlainTextProcessor() {
    }

    /**
     * Lazily creates the single shared instance; the constructor is private.
     */
    public static synchronized PlainTextProcessor getInstance() {
        if (instance == null) {
            instance = new PlainTextProcessor();
        }
        return instance;
    }

    @Override
    public String preprocess(final String text) {
        return text;
    }

    @Override
    public String process(final FontSet fontSet,
                          final StringTokenizer tokenizer,
                          final String text,
                          final List<TextRun> textRuns) {
        return text;
    }
}
