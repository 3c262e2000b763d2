package dorreto;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

import lic.License;

import res.ResourceManager;

import tool.Algorithm;
import tool.ErrorMessage;
import tool.ShowMessage;
import tool.WindowsTool;

/**
 * This class is used to represent a table to list force field data
 * in a <code>AbstractForceFieldDatabase</code>.
 */
public class DatabaseTable extends JTable {
	/** Number of columns used by this table */
	public static final int  COLUMNS = 4;

	/**
	 * The default constructor take the reference of the database object as
	 * the parameter.
	 */
	public DatabaseTable(AbstractForceFieldDatabase db) {
		this(db, "TEAM");
	}

	/**
	 * The constructor to create a table to list only the force field data 
	 * of the certain type.
	 */
	public DatabaseTable(AbstractForceFieldDatabase db, String type) {
		this.db = db;
		this.bufType = type;
		// The model's row count calls refreshBuffer, which reads db and bufType, so both are
		// assigned before setModel.
		setModel(new DatabaseTableModel());

		// The one combo box is shared by every row of the version column; getCellEditor refills it
		// for the row being edited.
		ce = new DefaultCellEditor(cb);
		// This must follow setModel because refreshBuffer casts getModel() to DatabaseTableModel,
		// and the JTable default model would fail that cast.
		refreshBuffer();
		getTableHeader().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if (evt.getButton() == MouseEvent.BUTTON1) {
					int viewColumn = columnAtPoint(evt.getPoint());
					int modelColumn = convertColumnIndexToModel(viewColumn);
					sort(modelColumn);
				}
			}
		});

		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent evt) {
				if (evt.getButton() != MouseEvent.BUTTON1) {
					popupMenu(evt);
				}
			}
		});
	}

	/**
	 * Check the entry with the given id after a license check and set
	 * its version.
	 */
	public void select(int id, int version) {
		for (int i = 0; i < entries.size(); i++) {
			DatabaseEntry e = entries.get(i);
			if (e.id == id) {
				try {
					// The first license failure stops the scan, so any later entries with the same
					// id are left unchecked.
					checkLicense(e);
					isChecked.set(i, true);
					e.version = version;
				} catch (ErrorMessage e1) {
					ShowMessage.error("You have NO License for this database!");
					return;
				}
			}
		}
	}

	/**
	 * A table model used to store force field data in the database.
	 */
	private class DatabaseTableModel extends AbstractTableModel {
		/** Returns the number of rows in the model. */
		public int getRowCount() {
			// This runs on every row-count query; it stays cheap because refreshBuffer only
			// compares timestamps unless the database changed.
			refreshBuffer();
			return entries.size();
		}

		/** Returns the number of columns in the model. */
		public int getColumnCount() {
			return COLUMNS;
		}

		/** Returns the name of the column at columnIndex. */
		public String getColumnName(int column) {
			String[] columnName = {"", "Name", "Version", "Time"};
			return columnName[column];
		}

		/** Returns the value for the cell at columnIndex and rowIndex. */
		public Object getValueAt(int row, int column) {
			if (row == entries.size()) {
				switch (column) {
					case 0:
						return Boolean.FALSE;
					case 1:
						return "<** New Database **>";
					default:
						return "";
				}
			} else {
				switch (column) {
					case 0:
						return isChecked.get(row);
					case 1:
						String name = entries.get(row).name;
						// Text after the first '$' is a license code used by checkLicense. For
						// example, "Alpha$K1" is shown as "Alpha".
						int idx = name.indexOf('$');
						if (idx != -1) {
							name = name.substring(0, idx);
						}
						return name;
					case 2:
						// Versions of zero or less are shown as a blank cell.
						if (entries.get(row).version <= 0) {
							return "";
						} else {
							return DatabaseEntry.formatVersion(entries.get(row).version);
						}
					case 3:
						return DateFormat.getDateTimeInstance()
							.format(entries.get(row).lat);
					default:
						return "";
				}
			}
		}

		/** Returns the most specific superclass for all the cell values in the column. */
		public Class getColumnClass(int column) {
			switch (column) {
				case 0:
					return Boolean.class;
				case 2:
					return JComboBox.class;
				default:
					return String.class;
			}
		}

		/** Returns true if the cell at rowIndex and columnIndex is editable. */
		public boolean isCellEditable(int row, int column) {
			// Only the check and version columns of real entries can be edited.
			if (row < entries.size() && (column == 0 || column == 2)) {
				return true;
			} else {
				return false;
			}
		}

		/** Sets the value in the cell at columnIndex and rowIndex to Value. */
		public void setValueAt(Object value, int row, int col) {
			if (col == 0) {
				Boolean val = (Boolean) value;
				// A license is checked only when a box is being ticked; unticking is always
				// allowed. On failure the flag is left unchanged.
				if (val.booleanValue()) {
					DatabaseEntry e = entries.get(row);
					try {
						checkLicense(e);
					} catch (ErrorMessage e1) {
						ShowMessage.error(e1);
						return;
					}
				}
				if (!val.equals(isChecked.get(row))) {
					isChecked.set(row, val);
					fireTableCellUpdated(row, col);
				}
			} else if (col == 2) {
				// The value argument is not used; the selection comes from the shared combo box
				// filled for this row.
				if (cb.getSelectedItem() == null) {
					return;
				}
				String version = cb.getSelectedItem().toString();
				int ver = DatabaseEntry.parseVersion(version);
				if (ver != entries.get(row).version) {
					entries.get(row).version = ver;
					fireTableCellUpdated(row, col);
				}
			}
		}
	}

	/**
	 * Returns the cell editor which should be used for executing editing events for the 
	 * cell at row and column position.
	 */
	public TableCellEditor getCellEditor(int row, int column) {
		switch (column) {
			case 2:
				// If listing the versions fails, the editor is still returned, holding an empty
				// list.
				cb.removeAllItems();
				try {
					int[] versions = db.listVersions(entries.get(row).id);
					for (int i = 0; i < versions.length; i++) {
						cb.addItem(DatabaseEntry.formatVersion(versions[i]));
					}
				} catch (Exception e) {
					ShowMessage.error(e);
				}
				return ce;
			default:
				return super.getCellEditor(row, column);
		}
	}

	/** Refresh the table with the data of a certain type */
	public void refresh(String type) {
		if (type.equals(bufType)) {
			return;
		}
		bufType = type;
		// Resetting to zero makes the next refreshBuffer reload whenever the database reports a
		// positive modification time.
		bufferTime = 0;
		refreshBuffer();	
	}

	/**
	 * Move up the selected row in the table.
	 */
	public void moveUp() {
		int[] selections = getSelectedRows();
		int[] newSequence = Algorithm.moveUp(selections, entries.size());
		updateSequence(newSequence);
	}

	/**
	 * Move down the selected row in the table.
	 */
	public void moveDown() {
		int[] selections = getSelectedRows();
		int[] newSequence = Algorithm.moveDown(selections, entries.size());
		updateSequence(newSequence);
	}

	/**
	 * Update the sequence of the items in the list.
	 */
	private void updateSequence(int[] newSequence) {
		// Both lists are rebuilt in the same order so each check flag stays aligned with its
		// entry.
		ArrayList<Boolean> newChecked = new ArrayList<Boolean>();
		ArrayList<DatabaseEntry> newEntry = new ArrayList<DatabaseEntry>();
		for (int i = 0; i < newSequence.length; i++) {
			newChecked.add(isChecked.get(newSequence[i]));
			newEntry.add(entries.get(newSequence[i]));
		}
		isChecked = newChecked;
		entries = newEntry;
		((DatabaseTableModel)getModel()).fireTableDataChanged();
	}

	/** Returns the database object stored in this table. */
	public AbstractForceFieldDatabase getDatabase() {
		return db;
	}

	/** Returns the entries of the selected force field data */
	public DatabaseEntry[] getSelectedEntries() {
		ArrayList<DatabaseEntry> result = new ArrayList<DatabaseEntry>();
		for (int i = 0; i < entries.size(); i++) {
			if (isChecked.get(i).booleanValue()) {
				result.add(entries.get(i));
			}
		}
		return result.toArray(new DatabaseEntry[0]);
	}

	/** The main entry to show the data in a local database */
	public static void main(String[] args) {
		JDialog dlg = new JDialog();
		dlg.setModal(true);
		try {
			AbstractForceFieldDatabase db = new LocalForceFieldDatabase(new File(args[0]));
			dlg.add(new JScrollPane(new DatabaseTable(db)), BorderLayout.CENTER);
		} catch (ErrorMessage e) {
			ShowMessage.error(e);
		}
		dlg.setSize(500, 300);
		dlg.setTitle(args[0]);
		WindowsTool.centerWindow(dlg);
		dlg.setVisible(true);
		// setVisible blocks on the modal dialog, so the exit runs only after it is closed.
		System.exit(0);
	}

	/** Refresh the contents of the buffer with the data in force field database */
	private void refreshBuffer() {
		// The buffer reloads only when the database reports a newer modification time. The check
		// flags belong to the entries listed before, so a reload starts with none ticked.
		if (bufferTime < db.getLastModificationTime()) {
			try {
				entries = db.listForceFields(bufType);
				isChecked.clear();
				for (int i = 0; i < entries.size(); i++) {
					isChecked.add(false);
				}
				// This is only recorded after a successful listing, so a failed reload is retried
				// on the next call.
				bufferTime = db.getLastModificationTime();
				DatabaseTableModel model = (DatabaseTableModel) getModel();
				model.fireTableDataChanged();
			} catch (ErrorMessage e) {
				ShowMessage.error(e);
			} catch (IOException e) {
				ShowMessage.error(e);
			}
		}
	}

	/** Called when a column header is clicked; sorting is not implemented. */
	private void sort(int column) {
		
	}

	/**
	 * Pop up a menu with operations for certain force field data.
	 */
	private void popupMenu(MouseEvent evt) {
		int row = rowAtPoint(evt.getPoint());
		setRowSelectionInterval(row, row);
		DatabaseEntry entry = null;
		if (row < entries.size()) {
			entry = entries.get(row);
		}

		// display options
		JPopupMenu menu = new JPopupMenu();
		menu.add(new JMenuItem(new UpdateDatabaseAction(entry)));
		menu.show(this, evt.getX(), evt.getY());
	}

	/** 
	 * This action represent the action to update force field
	 * parameters in databases.
	 */
	public class UpdateDatabaseAction extends AbstractAction {
		private DatabaseEntry entry;

		public UpdateDatabaseAction(DatabaseEntry entry) {
			super("Update", ResourceManager.getInstance().getIcon("Edit",16));
			putValue(Action.MNEMONIC_KEY, new Integer('U'));
			putValue(Action.SHORT_DESCRIPTION, "Update Force Field"); 
			this.entry = entry;
		}

		public void actionPerformed(ActionEvent evt) {
			updateDatabase(entry);
		}
	}

	/** 
	 * This event is fired when the ForceField type has been changed.
	 */
	public class TableTypeChanged extends TableModelEvent {
		private String type;

		/** Create a new force field type changed event. */
		public TableTypeChanged(String newtype, TableModel model) {
			super(model);
			type = newtype;
		}
	
		/** Returns the new type of the force field. */
		public String getForceFieldType() {
			return type;
		}
	}

	/** Show a dialog to update force field data stored in a certain database. */
	public void updateDatabase(DatabaseEntry entry) {
		try {
			UpdateDatabasePanel panel = new UpdateDatabasePanel(db, entry);
			if (panel.showDialog(getParent()) == JOptionPane.YES_OPTION) {
				DatabaseTableModel model = (DatabaseTableModel) getModel();
				String type = panel.getType();
				// A TableModelEvent built from just the model marks all rows changed; listeners
				// can read the new type from it.
				model.fireTableChanged(new TableTypeChanged(type, model));
			}
		} catch (Exception e) {
			ShowMessage.error(e);
		}
	}

	/** 
	 * Update force field data stored in the database at certain row.
	 */
	public void updateDatabase(int row) {
		// Rows out of range, such as -1 when nothing is selected, are ignored.
		if (row >= 0 && row < entries.size()) {
			updateDatabase(entries.get(row));
		}
	}

	/** Remove the selected tables from the database. */
	public void removeSelections() {
		final String msg = "Do you really want to remove the selected table(s)?\n" +
			"This action can not be reversed and all data in these table(s) will be lost!";
		try {
			int[] rows = getSelectedRows();
			if (rows.length > 0 && ShowMessage.yes(msg)) {
				int[] ids = new int[rows.length];
				// The whole removal is abandoned before the database is touched if any selected
				// entry carries a '$' in its name.
				for (int i = 0; i < rows.length; i++) {
					DatabaseEntry entry = entries.get(rows[i]);
					ids[i] = entry.id;
					int index = entry.name.indexOf("$");
					if(index != -1) {
						String name = entry.name.substring(0,index);
						throw new ErrorMessage("The table "+name+" is protected!");
					}
				}
				// The database is changed first, so if it throws, the buffered lists stay as they
				// were.
				db.removeDatabase(ids);
				//sort the rows in order to delete correctly
				Arrays.sort(rows);
				// The indices are walked from highest to lowest so each removal leaves the lower
				// indices still pointing at the right rows. An int argument selects remove(int
				// index), not remove(Object).
				for (int i = rows.length-1; i>=0; i--) {
					entries.remove(rows[i]);
					isChecked.remove(rows[i]);
				}
				((DatabaseTableModel) getModel()).fireTableDataChanged();
			}
		} catch (Exception e) {
			ShowMessage.error(e);
		}
	}

	/**
	 * Check whether current user get valid license to access the table or not.
	 */
	private void checkLicense(DatabaseEntry e) throws ErrorMessage {
		String name = e.name;
		int index = name.indexOf('$');
		if(index != -1) {
			// The code is the trimmed text after the first '$': "Alpha$ K1 " gives "K1". A name
			// ending in '$' needs no license.
			String licensecode = name.substring(index+1).trim();
			if (licensecode.isEmpty()) {
				//no license required to access the table
			}
			else {
				//license check
				License.checkLicense(licensecode);
			}
		}
	}

	/** The force field database used by this table. */
	private AbstractForceFieldDatabase db;

	/** The data buffered in this table. */
	private ArrayList<DatabaseEntry> entries = new ArrayList<DatabaseEntry>();

	/** The checked status of force field. */
	private ArrayList<Boolean> isChecked = new ArrayList<Boolean>();

	/** The last time when the data is updated. */
	private long bufferTime = 0;

	/** The type of entry stored in this table */
	private String bufType;

	private DefaultCellEditor ce;
	private JComboBox cb = new JComboBox();
}
