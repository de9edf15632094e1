/*
 * Turns each array of the given list into one row of a read-only Swing table with the columns
 * component, version and licence, building a new table on each getContent call.
 */
package SourceFile;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * Shows the third-party components as a table of name, version and licence.
 */
public class LicenseList {
	private static final String[] COLUMNS = { "Komponente", "Version", "Lizenz" };

	private final List<String[]> components;

	public LicenseList(List<String[]> components) {
		this.components = components;
	}

	public JComponent getContent() {
		DefaultTableModel model = new DefaultTableModel(COLUMNS, 0) {
			@Override
			public boolean isCellEditable(int row, int column) {
				return false;
			}
		};
		for (String[] component : components) {
			model.addRow(component);
		}
		JTable table = new JTable(model);
		table.setFillsViewportHeight(true);
		table.setRowSelectionAllowed(false);
		// Sizes the viewport to the full table, so an enclosing scroll pane asks for room for
		// every row.
		table.setPreferredScrollableViewportSize(table.getPreferredSize());
		return table;
	}
}
