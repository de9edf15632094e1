package SourceFile;

/**
 * A free-text question. Its answers are kept per record in the AnswerSet as text.
 */
public class TextQuestion extends QuestionItem {

    public TextQuestion(int id, String text, String description) {
        super(id, text, description);
    }

    @Override
    public boolean isFreeText() {
        return true;
    }
}
