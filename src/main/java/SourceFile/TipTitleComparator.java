package SourceFile;

import java.util.Comparator;

/**
 * Orders findings by natural String order of their titles, which is case-sensitive. Elements that
 * are not Analysis objects throw ClassCastException.
 */
class TipTitleComparator implements Comparator {
    final TipsPanel owner;

    TipTitleComparator(TipsPanel tipsPanel) {
        owner = tipsPanel;
    }

    public int compareTitles(Analysis first, Analysis second) {
        return first.getTitle().compareTo(second.getTitle());
    }

    @Override
    public int compare(Object first, Object second) {
        return compareTitles((Analysis) first, (Analysis) second);
    }
}
