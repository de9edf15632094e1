/*
 * Click handler for one question's select button: it reads the list panel's listener at click time
 * and passes it the question, doing nothing while none is set.
 */
package SourceFile;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class QuestionButtonListener implements ActionListener {
    final QuestionListPanel owner;
    final Question question;

    QuestionButtonListener(QuestionListPanel questionListPanel, Question question) {
        owner = questionListPanel;
        this.question = question;
    }

    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        if (owner.listener != null) {
            owner.listener.questionSelected(question);
        }
    }
}
