/*
 * Holds one catalog: an ordered list of question items mixed with headings, an answer filter,
 * display texts and scale settings. The list and the filter are stored as given, so later changes
 * by the caller show up here. Text setters ignore null, so title, description and subject never
 * become null after construction, while code, type and language stay null until set.
 * getPrecedingHeadings reads the list order to find the headings above an item. Semester and year
 * are static and shared by all catalogs.
 */
package SourceFile;

import de.talvano.common.Stuff;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a catalog which contains items (a list of questions).
 * It also contains properties like active (true/false), subject, type, code or postion.
 */  
public class ItemCatalog {
  /**
   * Order matters: getPrecedingHeadings treats earlier Heading entries as the headings of later
   * items.
   */
  private List<QuestionItem> questions;
  private AnswerFilter answerFilter;
  private String title;
  private String description;
  private boolean active;
  private String subject;
  private String type;
  private String code;
  private int position;
  private boolean locked;
  private int weight;
  private String language;
  private int minValue;
  private int maxValue;
  private int scaleStep;
  /**
   * Static, so all catalogs share one value; it starts empty.
   */
  private static String currentSemester = "";
  private static String currentYear = "";

  /**
   * Leaves code, type and language null and every numeric setting at 0.
   */
  public ItemCatalog() {
    title = "";
    description = "";
    questions = new ArrayList<>();
    answerFilter = new AnswerFilter();
    active = false;
    subject = "";
  }

  public String getTitle() {
    return title;
  }

  public int getPosition() {
    return position;
  }

  public String getDescription() {
    return description;
  }

  public Iterator<QuestionItem> iterateQuestions() {
    return questions.iterator();
  }

  public int getQuestionCount() {
    return questions.size();
  }

  public AnswerFilter getAnswerFilter() {
    return answerFilter;
  }

  public void setPosition(int position) {
    this.position = position;
  }

  public void setTitle(String title) {
    if (title != null) {
      this.title = title;
    }
  }

  public void setDescription(String description) {
    if (description != null) {
      this.description = description;
    }
  }

  public void setQuestions(List<QuestionItem> questions) {
    //do only set and not a copy(we dont a copy)
    this.questions = questions;
  }

  public void setAnswerFilter(AnswerFilter answerFilter) {
    //do only set and not a copy(we dont a copy)
    this.answerFilter = answerFilter;
  }

  public void setLanguage(String language) {
    this.language = language;
  }

  public void setMinValue(int minValue) {
    this.minValue = minValue;
  }

  public void setMaxValue(int maxValue) {
    this.maxValue = maxValue;
  }

  public void setScaleStep(int scaleStep) {
    this.scaleStep = scaleStep;
  }

  public void setActive(boolean active) {
    this.active = active;
  }

  public boolean isActive() {
    return active;
  }

  public String getSubject() {
    return subject;
  }

  public void setSubject(String subject) {
    if (subject != null) {
      this.subject = subject;
    }
  }

  public String getCode() {
    return code;
  }

  public void setCode(String code) {
    if (code != null) {
      this.code = code;
    }
  }

  /**
   * Walks backwards from the item, keeps the nearest second-level heading, and stops at the
   * nearest first-level heading; the result is reversed into top-down order. For [H1 A, H2 B, q1,
   * H2 C, q2] and q2, it takes C, skips B and stops at A, returning [A, C]. An item that indexOf
   * doesn't find gives an empty list.
   */
  public List<Heading> getPrecedingHeadings(QuestionItem referenceItem) {
    List<Heading> headings = new ArrayList<>();
    int index = questions.indexOf(referenceItem);
    if (index >= 0) {
      QuestionItem obj;
      boolean foundSecondLevel = false;
      for (int i = index - 1; i >= 0; i--) {
        obj = questions.get(i);
        if (obj instanceof Heading) {
          Heading heading = (Heading) obj;
          if (heading.getLevel() == HeadingLevel.FIRST_LEVEL_HEADING) {
            headings.add(heading);
            break;
          } else if (heading.getLevel() == HeadingLevel.SECOND_LEVEL_HEADING) {
            if (!foundSecondLevel) {
              headings.add(heading);
              foundSecondLevel = true;
            }
          }
        }
      }
    }
    Collections.reverse(headings);
    return headings;
  }

  public void setLocked(boolean locked) {
    this.locked = locked;
  }

  public boolean isLocked() {
    return locked;
  }

  public void setWeight(int weight) {
    this.weight = weight;
  }

  public int getWeight() {
    return weight;
  }

  /**
   * An empty language reads as "NONE".
   */
  public String getLanguage() {
    if (Stuff.isEmpty(language)) {
      return "NONE";
    }
    return language;
  }

  public int getMinValue() {
    return minValue;
  }

  public int getMaxValue() {
    return maxValue;
  }

  public int getScaleStep() {
    return scaleStep;
  }

  /**
   * Unlocked catalogs always use the course terms; locked ones use the category terms when the
   * type is "qpc" and the survey terms otherwise.
   */
  public String getTermName(boolean plural) {
    if (!isLocked()) {
      return plural ? Messages.getMessage("veranstaltung.term.courses")
          : Messages.getMessage("veranstaltung.term.course");
    } else {
      if (type != null && type.equals("qpc")) {
        return plural ? Messages.getMessage("veranstaltung.term.categories")
            : Messages.getMessage("veranstaltung.term.category");
      } else {
        return plural ? Messages.getMessage("veranstaltung.term.surveys")
            : Messages.getMessage("veranstaltung.term.survey");
      }
    }
  }

  public void setType(String type) {
    this.type = type;
  }

  public static String getCurrentSemester() {
    return currentSemester;
  }

  public static void setCurrentSemester(String currentSemester) {
    ItemCatalog.currentSemester = currentSemester;
  }

  public static String getCurrentYear() {
    return currentYear;
  }

  public static void setCurrentYear(String currentYear) {
    ItemCatalog.currentYear = currentYear;
  }
}
