package SourceFile;

/**
 * Empfängt die Änderungen eines Filters (SubsetFilter): Gruppen einer Frage geändert, Frage
 * hinzugefügt oder entfernt, Filter vollständig geworden oder nicht mehr.
 */
public interface GroupDriver {

    /** Die Gruppen (oder die Verknüpfung) der Frage haben sich geändert. */
    void onQuestionUpdated(SubsetFilter filter, Question question);

    /** Die Frage wurde dem Filter hinzugefügt. */
    void onQuestionAdded(SubsetFilter filter, Question question);

    /** Die Frage wurde aus dem Filter entfernt. */
    void onQuestionRemoved(SubsetFilter filter, Question question);

    /** Der Filter ist jetzt (validNow) vollständig festgelegt bzw. nicht mehr. */
    void onValidChanged(SubsetFilter filter, boolean validNow);
}
