package SourceFile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds answers given during a poll.
 * 
 */
public class AnswerSet {
	/**
	 * All three maps are keyed by question id. Storing again replaces the earlier answer, and one
	 * id may hold both a single answer and a list of answers.
	 */
	private Map<Integer, Integer> singleAnswers;
	private Map<Integer, List<Integer>> multipleAnswers;
	private Map<Integer, String> textAnswers;
	
	public AnswerSet() {
		singleAnswers = new HashMap<Integer, Integer>();
		multipleAnswers = new HashMap<Integer, List<Integer>>();
		textAnswers = new HashMap<Integer, String>();
		
	}
	
	/**
	 * Set the answer id for the specified question. Does not check whether this is a multi choice
	 * question.
	 * 
	 * @param question
	 * @param answerId
	 */
	public void setSingleAnswer(Question question, Integer answerId) {
		singleAnswers.put(question.getId(), answerId);
	}
	
	/**
	 * Set the list of answer ids for the specified question. Does not check whether this is a single
	 * choice question.
	 * 
	 * @param question
	 * @param answerIds
	 */
	public void setMultipleAnswers(Question question, List<Integer> answerIds) {
		// The list is stored as given, so later changes by the caller show up here.
		multipleAnswers.put(question.getId(), answerIds);
	}
	
	public void setTextAnswer(TextQuestion question, String answerText) {
		textAnswers.put(question.getId(), answerText);
	}
	
	/**
	 * Return the answer id for the specified question. Throws an IllegalStateException
	 * if no single answer is stored for the question.
	 * 
	 * @param question
	 * @return the stored answer id
	 */
	public Integer getSingleAnswer(Question question) {
          int questionId = question.getId();
          // containsKey is used so that a stored null is returned instead of an exception being
          // thrown.
          if (singleAnswers.containsKey(questionId)) {
			return singleAnswers.get(questionId);
		}
		else {
			// Thrown whenever no single answer is stored, including for a question never answered.
			throw new IllegalStateException("Question "+questionId+" is a multiple selection question, use getAnswersForMultiQuestion()");
		}
	}
	
	/**
	 * Return the list of answer ids for the specified question. Throws an IllegalStateException
	 * if no multiple answers are stored for the question.
	 * 
	 * @param question
	 * @return the stored answer ids
	 */
	public List<Integer> getMultipleAnswers(Question question) {
          int questionId = question.getId();
          if (multipleAnswers.containsKey(questionId)) {
			return multipleAnswers.get(questionId);
		}
		else {
			throw new IllegalStateException("Question "+questionId+" is not a multiple selection question, use getAnswerForQuestion()");
		}
	}
	
	/**
	 * Return the text answer for the specified question, or <code>null</code> if no
	 * answer or no text answer has been given yet.
	 * @return answer text
	 */
	public String getTextAnswer(TextQuestion question) {
          int questionId = question.getId();
          // Text answers have no exception path: a missing answer and a stored null both return
          // null.
          if (textAnswers.containsKey(questionId)) {
			return textAnswers.get(questionId);
		}
		else return null;
	}
	
	
}
