/*
 * Callback that receives the question the user selected.
 */
package SourceFile;

public interface QuestionListener {

	void questionSelected(Question question);
}
