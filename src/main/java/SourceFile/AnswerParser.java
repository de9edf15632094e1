package SourceFile;

import java.util.List;
import java.util.Locale;

/**
 * Liest und schreibt die Kurzschreibweise einer Antwortgruppe, z.B. "1,3-5" oder "A-C":
 * Einzelantworten und Bereiche durch Komma getrennt, ein Bereich als erste und letzte Antwort
 * mit Bindestrich.
 */
public final class AnswerParser {

    private AnswerParser() {
    }

    /**
     * Liest eine Gruppe. Eine Angabe ist die Beschriftung einer Antwort, sonst ihre Nummer (ab 1)
     * oder ihr Buchstabe (A = 1). Unbekannte Angaben werden übergangen; Fehler meldet erst die
     * Prüfung der Gruppen im Dialog.
     *
     * @param text   eingegebener Text
     * @param labels Beschriftungen der Antworten
     * @param dialog trennt einen Bereich an seinem Bindestrich (Datumsangaben eigens); null =
     *               einfacher Bindestrich
     * @return je Antwort, ob sie zur Gruppe gehört; ein leeres Feld, wenn der Text leer ist
     */
    public static boolean[] parse(String text, List<String> labels, QuestionDialogBase dialog) {
        if (text == null || text.trim().isEmpty()) {
            return new boolean[0];
        }
        boolean[] group = new boolean[labels.size()];
        for (String part : text.split(",")) {
            part = part.trim();
            if (part.isEmpty()) {
                continue;
            }
            int single = find(part, labels);
            if (single >= 0) {
                group[single] = true;
                continue;
            }
            String[] ends = dialog != null ? dialog.splitByDash(part) : part.split("-");
            if (ends.length < 2) {
                continue;
            }
            int from = find(ends[0].trim(), labels);
            int to = find(ends[ends.length - 1].trim(), labels);
            if (from < 0 || to < 0) {
                continue;
            }
            for (int i = Math.min(from, to); i <= Math.max(from, to); i++) {
                group[i] = true;
            }
        }
        return group;
    }

    /** Index der Antwort zu einer Angabe, -1 wenn keine passt. */
    private static int find(String token, List<String> labels) {
        for (int i = 0; i < labels.size(); i++) {
            if (labels.get(i) != null && labels.get(i).trim().equals(token)) {
                return i;
            }
        }
        for (int i = 0; i < labels.size(); i++) {
            if (labels.get(i) != null && labels.get(i).trim().equalsIgnoreCase(token)) {
                return i;
            }
        }
        if (token.matches("\\d+")) {
            try {
                int number = Integer.parseInt(token);
                return number >= 1 && number <= labels.size() ? number - 1 : -1;
            } catch (NumberFormatException e) {
                return -1;
            }
        }
        if (token.length() == 1 && Character.isLetter(token.charAt(0))) {
            int letter = token.toUpperCase(Locale.ROOT).charAt(0) - 'A';
            return letter >= 0 && letter < labels.size() ? letter : -1;
        }
        return -1;
    }

    /**
     * Schreibt eine Gruppe kompakt: Folgen ausgewählter Antworten als "erste-letzte", einzelne
     * als Beschriftung, durch Komma getrennt. Antworten ohne Daten (included[i] false) werden
     * nicht geschrieben und unterbrechen keine Folge.
     *
     * @param group    je Antwort, ob sie zur Gruppe gehört
     * @param labels   Beschriftungen der Antworten
     * @param included je Antwort, ob sie in den Daten vorkommt; null = alle
     * @return Text, der mit parse wieder dieselbe Gruppe ergibt
     */
    public static String format(boolean[] group, List<String> labels, boolean[] included) {
        StringBuilder text = new StringBuilder();
        int start = -1;
        int last = -1;
        for (int i = 0; i <= Math.min(group.length, labels.size()); i++) {
            boolean end = i == Math.min(group.length, labels.size());
            if (!end && included != null && i < included.length && !included[i]) {
                continue;
            }
            if (!end && group[i]) {
                if (start < 0) {
                    start = i;
                }
                last = i;
            } else if (start >= 0) {
                if (text.length() > 0) {
                    text.append(',');
                }
                text.append(labels.get(start));
                if (last > start) {
                    boolean spaced = labels.get(start).matches(".*[\\s-].*") || labels.get(last).matches(".*[\\s-].*");
                    text.append(spaced ? " - " : "-").append(labels.get(last));
                }
                start = -1;
            }
        }
        return text.toString();
    }
}
