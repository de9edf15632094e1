/*
 * Relays navigation events to the main window's menus. Filter events set or clear the view menu's
 * current filter, and each page change updates export availability and the view menu's
 * page-specific roles.
 */
package SourceFile;

import de.talvano.datendestille.DestilleMain;

/**
 * Quasi's konkreterListener, welcher Änderrungen im Fenster entgegennimmt.
 */
public class ViewChangeListener implements PageChangeListener{
    final DestilleMain main;

        public ViewChangeListener(DestilleMain  main) {
            this.main = main;
        }

        @Override
        public void onCurrentSet(SubsetFilter current) {
            main.viewMenu.setCurrent(current);
        }

        @Override
        public void onCurrentCleared(SubsetFilter current) {
            main.viewMenu.setCurrent(null);
        }

        @Override
        public void onPageChanged(FormPanel page, FormPanel oldPage, boolean changeParent) {
            // Both export items follow PdfExporter.canExport, so Word export is enabled exactly
            // when PDF export is.
            boolean enabled = PdfExporter.canExport(page);
            main.pdfMenuItem.setEnabled(enabled);
            main.wordMenuItem.setEnabled(enabled);
            main.viewMenu.setCurrent(page.getCurrent());
            // Any role the new page lacks is set to null, so the menu drops the previous page's
            // listener and style target.
            if (page instanceof SelectionListener) {
                main.viewMenu.setSelectionListener((SelectionListener) page);
            } else {
                main.viewMenu.setSelectionListener(null);
            }
            if (page instanceof StyleAware) {
                main.viewMenu.setStyleAware((StyleAware) page);
            } else {
                main.viewMenu.setStyleAware(null);
            }
            main.viewMenu.validate();
        }
    }
