package SourceFile;

/**
 * A plain text block of the questionnaire (an explanation without answers).
 */
public class TextItem extends QuestionItem {

    public TextItem(int id, String text) {
        super(id, text, "");
    }

    @Override
    public boolean isText() {
        return true;
    }
}
