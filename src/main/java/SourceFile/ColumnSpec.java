package SourceFile;

/**
 * Art eines Filters: eine Gruppe gegen den Rest, zwei Gruppen gegeneinander, Korrelation mit
 * einer Frage oder frei festgelegte Gruppen (Kreuztabellen).
 */
public enum ColumnSpec {

    ONE_GROUP(1),
    TWO_GROUPS(2),
    /** Keine Gruppen: die Frage selbst ist die x-Achse. */
    CORRELATION(0),
    /** Bis zu sieben Gruppen, so viele wie eine Kreuztabelle zeigt. */
    GROUPS_FLEXIBLE(7);

    private final int count;

    ColumnSpec(int count) {
        this.count = count;
    }

    /**
     * Liefert die Zahl der Gruppen, die für eine Frage dieses Filters festgelegt werden (beim
     * freien Filter die Höchstzahl).
     *
     * @return Anzahl Gruppen
     */
    public int getCount() {
        return count;
    }
}
