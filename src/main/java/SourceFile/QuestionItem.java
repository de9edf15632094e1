package SourceFile;

/**
 * One entry of a catalog: a question, a free-text question, a heading or a text block. Only the
 * hidden flag can change after loading.
 */
public abstract class QuestionItem {
    private final int id;
    private final String text;
    private final String description;
    private boolean hidden;

    protected QuestionItem(int id, String text, String description) {
        this.id = id;
        this.text = text == null ? "" : text;
        this.description = description == null ? "" : description;
    }

    public int getId() {
        return id;
    }

    public String getText() {
        return text;
    }

    /**
     * The text cut to at most maxChars characters, ending with "…" when cut.
     */
    public String getText(int maxChars) {
        if (text.length() <= maxChars || maxChars < 1) {
            return text;
        }
        return text.substring(0, maxChars - 1) + "…";
    }

    /**
     * Never null: an item without description gives "".
     */
    public String getDescription() {
        return description;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * True only for instances of Question.
     */
    public boolean isQuestion() {
        return false;
    }

    public boolean isHeading() {
        return false;
    }

    /**
     * Headings and plain text blocks.
     */
    public boolean isText() {
        return false;
    }

    public boolean isFreeText() {
        return false;
    }

    /**
     * Items the question list leaves out: the free-text questions, which have no chart.
     */
    public boolean isSkipped() {
        return isFreeText();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + " " + id + ": " + getText(40);
    }
}
