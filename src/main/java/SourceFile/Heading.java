/*
 * Extends QuestionItem with a fixed heading level, passes an empty third constructor argument, and
 * answers true to both isHeading and isText.
 */
package SourceFile;

/**
 * A chapter or section heading between the questions.
 */
public class Heading extends QuestionItem {
    private final HeadingLevel level;

    public Heading(int id, String text, HeadingLevel level) {
        super(id, text, "");
        this.level = level;
    }

    public HeadingLevel getLevel() {
        return level;
    }

    @Override
    public boolean isHeading() {
        return true;
    }

    @Override
    public boolean isText() {
        return true;
    }
}
