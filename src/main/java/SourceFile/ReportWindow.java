/*
 * Navigation contract for the report window. It joins an AWT menu container with a Swing root pane
 * container and adds calls that switch to the report's views: overview, details, filter,
 * correlations, tips and question choosers.
 */
package SourceFile;

import java.awt.MenuContainer;

import javax.swing.RootPaneContainer;

public interface ReportWindow extends MenuContainer, RootPaneContainer {

    void goBack(boolean toHome);

    void showDetails(QuestionItem item);

    void showTips();

    void chooseFilterQuestion(ColumnSpec spec, int index);

    void showFilter(QuestionItem item);

    void chooseCorrelationQuestion();

    void showCorrelations(QuestionItem item);

    /**
     * Shows the questions of the given types with an explanation, and reports the user's choice to
     * the listener.
     */
    void showQuestions(QuestionType[] types, String explanation, QuestionListener listener);

    void showOverview();

    void showTip(Analysis tip);

    void chooseCrosstabQuestion();

}
