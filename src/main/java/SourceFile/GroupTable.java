package SourceFile;

import java.util.List;

import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumn;

/**
 * Antworttabelle des Gruppen-Dialogs: vorn eine Häkchen-Spalte je Gruppe (Modellspalte i = Gruppe
 * i, Zeile r = Antwort r), dahinter die Textspalten der Antworttabelle. Die Häkchen speichern nur
 * ihren Wert; die Gruppen ändert der Listener des Dialogs.
 */
class GroupTable extends JTable {

	/** Breite einer Häkchen-Spalte in Pixeln. */
	private static final int CHECK_WIDTH = 60;

	private GroupTable(DefaultTableModel model) {
		super(model);
	}

	/**
	 * @param table Antworttabelle (Zeile 0: Kopfzeile, dann eine Zeile je Antwort, evtl. "keine Antwort")
	 * @param question die Frage; nur ihre Antworten bekommen Häkchen
	 * @param matrix Zählmodell der Antworten, aus dem die Tabelle gebaut wurde
	 * @param columnMode NONE, ONE_COLUMN oder TWO_COLUMNS: 0, 1 oder 2 Häkchen-Spalten
	 * @param width Breite der Tabelle in Pixeln
	 * @param groups die Gruppen, deren Werte die Häkchen anfangs zeigen
	 */
	static GroupTable create(String[][] table, Question question, TableModel matrix, SubsetMode columnMode,
			int width, List<boolean[]> groups) {
		final int checks = columnMode == SubsetMode.TWO_COLUMNS ? 2 : columnMode == SubsetMode.ONE_COLUMN ? 1 : 0;
		final int answers = question.getAnswerCount();
		String[] header = table[0];
		Object[] columns = new Object[checks + header.length];
		for (int i = 0; i < checks; i++) {
			columns[i] = checks == 1 ? "Auswahl" : "Gruppe " + (i + 1);
		}
		System.arraycopy(header, 0, columns, checks, header.length);

		Object[][] rows = new Object[table.length - 1][columns.length];
		for (int r = 0; r < rows.length; r++) {
			for (int i = 0; i < checks; i++) {
				if (r < answers) {
					boolean[] group = i < groups.size() ? groups.get(i) : null;
					rows[r][i] = group != null && r < group.length && group[r];
				}
			}
			System.arraycopy(table[r + 1], 0, rows[r], checks, Math.min(header.length, table[r + 1].length));
		}

		DefaultTableModel model = new DefaultTableModel(rows, columns) {
			@Override
			public Class<?> getColumnClass(int column) {
				return column < checks ? Boolean.class : Object.class;
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				return column < checks && row < answers;
			}
		};
		GroupTable groupTable = new GroupTable(model);
		groupTable.getTableHeader().setReorderingAllowed(false);
		groupTable.setRowSelectionAllowed(false);
		for (int i = 0; i < checks; i++) {
			TableColumn column = groupTable.getColumnModel().getColumn(i);
			column.setPreferredWidth(CHECK_WIDTH);
			column.setMaxWidth(CHECK_WIDTH);
		}
		int rest = columns.length - checks;
		if (rest > 0) {
			int textWidth = Math.max(width - checks * CHECK_WIDTH, rest * 40);
			for (int i = checks; i < columns.length; i++) {
				// die Textspalten teilen sich die übrige Breite
				groupTable.getColumnModel().getColumn(i).setPreferredWidth(textWidth / rest);
			}
		}
		return groupTable;
	}
}
