package SourceFile;

import java.awt.MenuContainer;

import javax.swing.RootPaneContainer;

/**
 * Report window that is both an AWT menu container and a Swing root pane container, and manages
 * its report views.
 */
public interface ReportWindow extends MenuContainer, RootPaneContainer {

    void setBusy(boolean busy);

    void addView(QuestionItem view);

    void clearViews();

    void setColumnWidth(ColumnSpec what, int width);

    void removeView(QuestionItem view);

    void reset();

    void selectView(QuestionItem masterView);

    void showQuestions(QuestionType[] mode, String title, QuestionListener listener);

    void refreshView();

    void applyTheme(Analysis settings);

    void closeView();

}
