package SourceFile;

import java.awt.MenuContainer;

import javax.swing.RootPaneContainer;

/**
 * Report window that is both an AWT menu container and a Swing root pane container, and manages
 * its report views.
 */
public interface ReportWindow extends MenuContainer, RootPaneContainer {

    void setBusy(boolean toHome);

    void addView(QuestionItem item);

    void clearViews();

    void setColumnWidth(ColumnSpec spec, int index);

    void removeView(QuestionItem item);

    void reset();

    void selectView(QuestionItem item);

    void showQuestions(QuestionType[] types, String explanation, QuestionListener listener);

    void refreshView();

    void applyTheme(Analysis tip);

    void closeView();

}
