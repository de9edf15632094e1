package SourceFile;

import java.util.Comparator;

/**
 * Orders overlays by natural String order of their titles, which is case-sensitive. Elements that
 * are not Overlays throw ClassCastException.
 */
class TipTitleComparator implements Comparator {
    final TipsPanel owner;

    TipTitleComparator(TipsPanel tipsPanel) {
        owner = tipsPanel;
    }

    public int compareTitles(Analysis overlay, Analysis overlay1) {
        return overlay.getTitle().compareTo(overlay1.getTitle());
    }

    @Override
    public int compare(Object object, Object object1) {
        return compareTitles((Analysis) object, (Analysis) object1);
    }
}
