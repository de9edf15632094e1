package SourceFile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Filter über die Fragebögen: für jede Filterfrage die Gruppen ihrer Antworten (je Gruppe ein
 * boolean[] über die Antworten). Die Art (ColumnSpec) sagt, wie die Gruppen gelesen werden: eine
 * Gruppe gegen den Rest, zwei Gruppen, Korrelation mit der ersten Frage oder freie Gruppen einer
 * Kreuztabelle. Änderungen gehen an die GroupDriver.
 */
public class SubsetFilter implements Cloneable {

    /** Höchstzahl der Gruppen einer Frage (wie die Kreuztabelle). */
    private static final int MAX_GROUPS = 7;

    private final ColumnSpec spec;
    private final int index;
    private final ItemCatalog model;
    private LinkedHashMap<Question, List<boolean[]>> groups = new LinkedHashMap<>();
    private Map<Question, Boolean> matchAll = new LinkedHashMap<>();
    private List<GroupDriver> listeners = new ArrayList<>();
    private Set<Question> pending = new LinkedHashSet<>();
    private List<ViewRow> viewRows = new ArrayList<>();
    private QuestionType[] allowedTypes;
    private String allowedTypesExplanation;
    private boolean active = true;
    /** Stand von isReady() bei der letzten Meldung an die Zuhörer. */
    private boolean ready;

    /**
     * @param spec  Art des Filters
     * @param index Nummer der Filterart, zugleich die Zahl der Fragen, die er aufnimmt
     * @param model Fragebogen
     */
    public SubsetFilter(ColumnSpec spec, int index, ItemCatalog model) {
        this.spec = spec;
        this.index = index;
        this.model = model;
    }

    /** Filter mit freien Gruppen (Kreuztabellen). */
    public SubsetFilter(ItemCatalog model) {
        this(ColumnSpec.GROUPS_FLEXIBLE, 1, model);
    }

    public ColumnSpec getColumnSpec() {
        return spec;
    }

    public int getIndex() {
        return index;
    }

    /** @return Zahl der Fragen, die der Filter aufnehmen kann */
    public int getCapacity() {
        return index;
    }

    /** @return Zahl der Filterfragen */
    public int size() {
        return groups.size();
    }

    /** @return Höchstzahl der Gruppen einer Frage */
    public int getMaxGroups() {
        return MAX_GROUPS;
    }

    /** @return die Filterfragen in der Reihenfolge des Hinzufügens */
    public Iterator<Question> questionIterator() {
        return new ArrayList<>(groups.keySet()).iterator();
    }

    public boolean containsQuestion(Question question) {
        return groups.containsKey(question);
    }

    /**
     * Fügt eine Frage mit den Standardgruppen der Filterart hinzu.
     *
     * @param question Frage
     */
    public void addQuestion(Question question) {
        if (groups.containsKey(question)) {
            return;
        }
        // Ein voller Filter (seine Seite erneut auf der Startseite gewählt) gibt seine älteste Frage ab.
        if (size() >= getCapacity()) {
            Question oldest = groups.keySet().iterator().next();
            groups.remove(oldest);
            matchAll.remove(oldest);
            fireRemoved(oldest);
        }
        groups.put(question, defaultGroups(question));
        fireAdded(question);
        fireValidChanged();
    }

    /**
     * Macht die Frage zur einzigen Filterfrage. Zwei Gruppen sind dann die Antworten unter und
     * über dem Mittelwert der Daten.
     *
     * @param question Frage
     */
    public void setQuestion(Question question) {
        for (Question old : new ArrayList<>(groups.keySet())) {
            if (old != question) {
                groups.remove(old);
                matchAll.remove(old);
                fireRemoved(old);
            }
        }
        List<boolean[]> defaults = defaultGroups(question);
        if (spec == ColumnSpec.TWO_GROUPS) {
            List<Integer> values = question.getValues();
            double mean = Statistics.mean(values, model.getAnswerFilter().getDistribution(question, false));
            for (int i = 0; i < values.size() && i < defaults.get(0).length; i++) {
                defaults.get(0)[i] = values.get(i) < mean;
                defaults.get(1)[i] = values.get(i) > mean;
            }
        }
        boolean added = !groups.containsKey(question);
        groups.put(question, defaults);
        if (added) {
            fireAdded(question);
        } else {
            fireUpdated(question);
        }
        fireValidChanged();
    }

    private List<boolean[]> defaultGroups(Question question) {
        int n = question.getAnswerCount();
        List<boolean[]> result = new ArrayList<>();
        if (spec == ColumnSpec.GROUPS_FLEXIBLE) {
            List<Integer> counts = model.getAnswerFilter().getDistribution(question, false);
            for (int i = 0; i < n; i++) {
                if (i < counts.size() && counts.get(i) > 0) {
                    boolean[] group = new boolean[n];
                    group[i] = true;
                    result.add(group);
                }
            }
        } else {
            for (int i = 0; i < spec.getCount(); i++) {
                result.add(new boolean[n]);
            }
        }
        return result;
    }

    /**
     * @return die Gruppen der Frage (die Liste des Filters selbst; nach Änderungen mit setGroups
     *         zurückschreiben), null wenn die Frage nicht im Filter ist
     */
    public List<boolean[]> getGroups(Question question) {
        return groups.get(question);
    }

    /** Setzt die Gruppen einer Filterfrage. */
    public void setGroups(Question question, List<boolean[]> newGroups) {
        if (newGroups == null) {
            return;
        }
        groups.put(question, newGroups);
        fireUpdated(question);
        fireValidChanged();
    }

    /** @return Gruppe number der Frage */
    public boolean[] getSelection(Question question, int number) {
        return groups.get(question).get(number);
    }

    /** Setzt Gruppe number der Frage. */
    public void setSelection(Question question, boolean[] selection, int number) {
        List<boolean[]> list = groups.get(question);
        while (list.size() <= number) {
            list.add(new boolean[selection.length]);
        }
        list.set(number, selection);
        fireUpdated(question);
        fireValidChanged();
    }

    /**
     * Legt für eine Frage mit Mehrfachauswahl fest, ob ein Fragebogen alle Antworten einer Gruppe
     * angekreuzt haben muss (sonst genügt eine).
     */
    public void setMatchAll(Question question, boolean all) {
        matchAll.put(question, all);
        if (groups.containsKey(question)) {
            fireUpdated(question);
        }
    }

    /** @return ob ein Fragebogen alle Antworten einer Gruppe dieser Frage braucht */
    public boolean isMatchAll(Question question) {
        return matchAll.getOrDefault(question, false);
    }

    /**
     * @return ob der Filter auswertbar ist: mindestens eine Frage, und bei einer oder zwei
     *         Gruppen hat jede Gruppe mindestens eine Antwort
     */
    public boolean isReady() {
        if (groups.isEmpty()) {
            return false;
        }
        if (spec == ColumnSpec.ONE_GROUP || spec == ColumnSpec.TWO_GROUPS) {
            for (List<boolean[]> list : groups.values()) {
                if (list.size() < spec.getCount()) {
                    return false;
                }
                for (boolean[] group : list) {
                    if (!anySelected(group)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static boolean anySelected(boolean[] group) {
        if (group != null) {
            for (boolean b : group) {
                if (b) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isEditable() {
        return active;
    }

    /** Ein inaktiver Filter (z.B. der einer Auffälligkeit) kann nicht bearbeitet werden. */
    public void setActive(boolean active) {
        this.active = active;
    }

    /** @return ob der Filter nur vorübergehend gilt (inaktiv) */
    public boolean isTemporary() {
        return !active;
    }

    /**
     * Merkt sich die Fragetypen, die der Filter aufnimmt, und den Hinweis für die übrigen.
     */
    public void setAllowedTypes(QuestionType[] types, String explanation) {
        this.allowedTypes = types;
        this.allowedTypesExplanation = explanation;
    }

    public QuestionType[] getAllowedTypes() {
        return allowedTypes;
    }

    public String getAllowedTypesExplanation() {
        return allowedTypesExplanation;
    }

    /** Merkt sich eine Ansichtszeile, die von diesem Filter abhängt. */
    public void addViewRow(ViewRow row) {
        if (!viewRows.contains(row)) {
            viewRows.add(row);
        }
    }

    /** @return ob Gruppen geändert wurden, während niemand zuhörte */
    public boolean hasPendingChanges() {
        return !pending.isEmpty();
    }

    /** Meldet die Änderungen, die niemand gehört hat, den jetzigen Zuhörern. */
    public void applyPendingChanges() {
        List<Question> changed = new ArrayList<>(pending);
        pending.clear();
        for (Question question : changed) {
            if (groups.containsKey(question)) {
                fireUpdated(question);
            }
        }
    }

    /** Registriert einen Zuhörer; ein schon registrierter wird nicht doppelt benachrichtigt. */
    public void addListener(GroupDriver listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(GroupDriver listener) {
        listeners.remove(listener);
    }

    private void fireAdded(Question question) {
        for (GroupDriver l : new ArrayList<>(listeners)) {
            l.onQuestionAdded(this, question);
        }
    }

    private void fireRemoved(Question question) {
        for (GroupDriver l : new ArrayList<>(listeners)) {
            l.onQuestionRemoved(this, question);
        }
    }

    private void fireUpdated(Question question) {
        if (listeners.isEmpty()) {
            pending.add(question);
            return;
        }
        for (GroupDriver l : new ArrayList<>(listeners)) {
            l.onQuestionUpdated(this, question);
        }
    }

    /**
     * Meldet, wenn sich isReady() seit der letzten Meldung geändert hat (auch wenn ein Aufrufer die
     * Liste aus getGroups vor setGroups schon verändert hat).
     */
    private void fireValidChanged() {
        boolean wasReady = ready;
        ready = isReady();
        if (ready != wasReady) {
            for (GroupDriver l : new ArrayList<>(listeners)) {
                l.onValidChanged(this, ready);
            }
        }
    }

    /**
     * Tiefe Kopie: eigene Listen und Gruppen, ohne Zuhörer und Ansichtszeilen.
     */
    @Override
    public SubsetFilter clone() throws CloneNotSupportedException {
        SubsetFilter copy = (SubsetFilter) super.clone();
        copy.groups = new LinkedHashMap<>();
        for (Map.Entry<Question, List<boolean[]>> e : groups.entrySet()) {
            List<boolean[]> list = new ArrayList<>();
            for (boolean[] group : e.getValue()) {
                list.add(group == null ? null : group.clone());
            }
            copy.groups.put(e.getKey(), list);
        }
        copy.matchAll = new LinkedHashMap<>(matchAll);
        copy.listeners = new ArrayList<>();
        copy.pending = new LinkedHashSet<>();
        copy.viewRows = new ArrayList<>();
        copy.allowedTypes = allowedTypes == null ? null : allowedTypes.clone();
        return copy;
    }
}
