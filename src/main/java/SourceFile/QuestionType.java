/*
 * Lists six question kinds: numeric, scaled, two single-choice variants, multiple choice and date.
 */
package SourceFile;

/**
 * Represent available question types.
 */
public enum QuestionType {
  NUMERIC_QUESTION,
  SCALED_QUESTION,
  SINGLE_CHOICE_QUESTION,
  SINGLE_CHOICE_QUESTION_LINEAR_ANSWER_WEIGHTS,
  MULTIPLE_CHOICE_QUESTION,
  DATE_QUESTION
}
