/*
 * Declares a two-stage text handler: preprocess rewrites raw text, and process turns text into
 * TextRuns.
 */
package SourceFile;

import java.util.List;
import java.util.StringTokenizer;

public interface TextProcessor {

  String preprocess(final String text);

  String process(FontSet fontSet,
                 StringTokenizer tokenizer,
                 String text,
                 List<TextRun> textRuns);
}
