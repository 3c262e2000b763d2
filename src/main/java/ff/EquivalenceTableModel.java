/*
 * Presents equivalence table entries as a Swing table, with one row per entry, one column per
 * entry field, and a last column that joins the entry's version and tag. When the model is not
 * read-only, an extra blank row is shown at the end. Typing a valid atom type in its first cell
 * appends a new entry, while the other cells of existing rows edit that entry in place. Edits,
 * deletions and read-only switches fire table model events so views and listeners stay in step,
 * and getEquivalenceTable hands back the current rows as a new table.
 */
package ff;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class EquivalenceTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 1025056875185538505L;

	/**
	 * Copies the entries into a private list, so adding or removing rows leaves the passed table
	 * untouched; the entry objects themselves are shared, so cell edits change them in place.
	 */
	public EquivalenceTableModel(EquivalenceTable table, boolean readonly)
	{
		this.table = new ArrayList<EquivalenceTableEntry>();
		this.table.addAll(table);
		this.readonly = readonly;
	}

	public int getColumnCount()
	{
		return titles.length;
	}

	public int getRowCount()
	{
		// An editable model shows one extra blank row after the last entry, where new entries are
		// typed.
		int result = table.size();
		if (!isReadOnly())
			result++;
		return result;
	}

	public Object getValueAt(int row, int column)
	{
		// Rows past the entries, which is only the blank row, read as empty strings in every
		// column.
		if (row < table.size())
		{
			EquivalenceTableEntry entry = table.get(row);
			if (column < EquivalenceTableEntry.NUMBER_OF_COLUMNS)
				return entry.get(column);
			else
			{
				String tag = "";
				// A positive version is shown as thousands and remainder before the tag: version
				// 2003 with tag ':x' gives ':2.3:x'. Version 0 shows the tag alone.
				if (entry.version > 0)
					tag = ":" + entry.version / 1000 + "."
							+ entry.version % 1000;
				tag += entry.tag;
				return tag;
			}
		}
		else
			return "";
	}

	public Class<?> getColumnClass(int columnIndex)
	{
		return String.class;
	}

	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		if (!isReadOnly())
		{
			// On the blank row only the first column accepts input, which starts a new entry; on
			// existing rows the first column is fixed and every other column is editable.
			if (rowIndex == table.size())
			{
				if (columnIndex == 0)
					return true;
				else
					return false;
			}
			else
			{
				if (columnIndex > 0)
					return true;
				else
					return false;
			}
		}
		else
			return false;
	}

	public void setValueAt(Object value, int row, int column)
	{
		String newValue = (String) value;
		if (column == 0)
		{
			// Column 0 is only editable on the blank row, so this appends. The new entry gets the
			// typed atom type in every column, and an invalid type is ignored with no event.
			if (EquivalenceTable.isValidAtomType(newValue))
			{
				String data[] = new String[EquivalenceTableEntry.NUMBER_OF_COLUMNS];
				for (int i = 0; i < data.length; i++)
					data[i] = newValue.substring(0);
				table.add(new EquivalenceTableEntry(data));
				// Here row equals the old entry count, which is the index the new entry now has.
				fireTableRowsInserted(row, row);
			}
		}
		else
		{
			EquivalenceTableEntry entry = table.get(row);
			if (column < EquivalenceTableEntry.NUMBER_OF_COLUMNS)
			{
				String oldValue = entry.get(column);
				// Unchanged values fire no event, so the editor is not marked modified.
				if (!newValue.equals(oldValue))
				{
					table.get(row).set(column, newValue);
					fireTableCellUpdated(row, column);
				}
			}
			else
			{
				// The shown version prefix is not part of the tag. Stored tags always begin with ':'.
				String shown = (String) getValueAt(row, column);
				// Removes the stored tag from the shown text to get the version prefix. For
				// example, shown ':2.3:x' with tag ':x' gives ':2.3', so typing ':2.3:y' stores
				// ':y', and typing 'y' also stores ':y'.
				String version = shown.substring(0, shown.length() - entry.tag.length());
				if (newValue.startsWith(version))
					newValue = newValue.substring(version.length());
				if (!newValue.startsWith(":"))
					newValue = ":" + newValue;
				entry.tag = newValue;
				fireTableRowsUpdated(row, row);
			}
		}
	}

	public void deleteRows(int[] rows)
	{
		if (rows.length > 0)
		{
			int minrow = rows[0];
			int maxrow = rows[0];
			ArrayList<EquivalenceTableEntry> items = new ArrayList<EquivalenceTableEntry>();
			// Indices at or past the entry count, such as the blank row, are skipped. Entries are
			// collected first and removed together, so earlier removals do not shift the remaining
			// indices; an empty array fires no event.
			for (int i = 0; i < rows.length; i++)
				if (rows[i] < table.size())
				{
					items.add(table.get(rows[i]));
					if (minrow > rows[i])
						minrow = rows[i];
					if (maxrow < rows[i])
						maxrow = rows[i];
				}
			table.removeAll(items);
			// The rows need not be one range, so the whole table is refreshed.
			fireTableDataChanged();
		}
	}

	public EquivalenceTable getEquivalenceTable()
	{
		// Returns a new table holding the current entries in row order.
		EquivalenceTable result = new EquivalenceTable();
		result.addAll(table);
		return result;
	}

	public String getColumnName(int i)
	{
		return titles[i];
	}

	public boolean isReadOnly()
	{
		return readonly;
	}

	public void setReadOnly(boolean isReadOnly)
	{
		if (readonly != isReadOnly)
		{
			readonly = isReadOnly;
			// Switching mode removes or adds the blank row at index table.size(), so views are
			// told of that single row.
			if (readonly)
				fireTableRowsDeleted(table.size(), table.size());
			else
				fireTableRowsInserted(table.size(), table.size());
		}
	}

	private final static String[] titles =
	{ "Atom", "Nonbond", "ATC", "BINC", "Bond", "Angle Center", "Angle Side",
			"Torsion Center", "Torsion Side", "OOPA Center", "OOPA Side", "TAG" };

	private ArrayList<EquivalenceTableEntry> table = null;

	private boolean readonly;
}
