/*
 * Presents a Swing panel where the user picks a force-field database source and a type, then
 * selects entries in a table of that database. Changing the source combo box or pressing Refresh
 * runs refreshDB, which builds a new DatabaseTable and refills the type box. Changing the type box
 * reloads the table's rows through refreshType. collect hands the chosen database, entries and
 * type to the surrounding OK/cancel dialog and stores them in user Preferences. loadFromPreference
 * replays that stored state when the panel is constructed. The Update, Remove, Up and Down buttons
 * derive their enabled state from the current table selection.
 */
package dorreto;

import dff.DirectForceField7;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Hashtable;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import tool.ErrorMessage;
import tool.FileComboBox;
import tool.OKCancelPanel;
import tool.ShowMessage;
import tool.SimpleFileFilter;

/**
 * The panel registers itself as a listener on each new table's selection model and table model, so
 * it can keep the buttons current and rebuild when a table reports a type change.
 */
public class DatabaseManagerPanel extends JPanel implements OKCancelPanel.CheckInterface, OKCancelPanel.CollectInputInterface, TableModelListener, ListSelectionListener {

	private JLabel jLabel = null;
	private FileComboBox boxSource = null;
	private JLabel jLabel1 = null;
	private JComboBox boxType = null;
	private JButton btnRefresh = null;
	private JScrollPane jScrollPane = null;
	/**
	 * Starts as null and is replaced on each refreshDB, so every handler that uses it must allow
	 * for the no-database state.
	 */
	private DatabaseTable dbTable = null;
	private JButton btnUp = null;
	private JButton btnDown = null;

	/**
	 * This is the default constructor
	 */
	public DatabaseManagerPanel() {
		super();
		// initialize has to run before loadFromPreference, because restoring the preferences
		// drives boxSource, boxType and jScrollPane, which initialize creates.
		initialize();
		loadFromPreference();
	}

	/**
	 * This method initializes this
	 */
	private void initialize() {
		GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
		gridBagConstraints12.gridx = 2;
		gridBagConstraints12.insets = new Insets(5, 5, 5, 5);
		gridBagConstraints12.fill = GridBagConstraints.BOTH;
		gridBagConstraints12.gridy = 4;
		GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
		gridBagConstraints11.gridx = 2;
		gridBagConstraints11.fill = GridBagConstraints.BOTH;
		gridBagConstraints11.insets = new Insets(5, 5, 5, 5);
		gridBagConstraints11.gridy = 3;
		GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
		gridBagConstraints10.gridx = 2;
		gridBagConstraints10.insets = new Insets(5, 5, 5, 5);
		gridBagConstraints10.fill = GridBagConstraints.BOTH;
		gridBagConstraints10.gridy = 2;
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.gridx = 2;
		gridBagConstraints6.insets = new Insets(5, 5, 5, 5);
		gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints6.gridy = 6;
		GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
		gridBagConstraints5.gridx = 2;
		gridBagConstraints5.insets = new Insets(5, 5, 5, 5);
		gridBagConstraints5.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints5.gridy = 5;
		GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
		gridBagConstraints4.fill = GridBagConstraints.BOTH;
		gridBagConstraints4.gridy = 2;
		gridBagConstraints4.weightx = 100.0D;
		gridBagConstraints4.weighty = 1.0D;
		gridBagConstraints4.insets = new Insets(5, 5, 5, 5);
		gridBagConstraints4.gridheight = 5;
		gridBagConstraints4.gridwidth = 2;
		gridBagConstraints4.gridx = 0;
		GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
		gridBagConstraints3.gridx = 2;
		gridBagConstraints3.insets = new Insets(5, 5, 5, 5);
		gridBagConstraints3.gridy = 1;
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints2.gridy = 1;
		gridBagConstraints2.weightx = 100.0D;
		gridBagConstraints2.insets = new Insets(5, 5, 5, 5);
		gridBagConstraints2.gridx = 1;
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.gridx = 0;
		gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
		gridBagConstraints1.gridy = 1;
		jLabel1 = new JLabel();
		jLabel1.setText("Type:");
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.weightx = 1.0D;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		gridBagConstraints.gridwidth = 2;
		gridBagConstraints.gridx = 1;
		GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
		gridBagConstraints8.gridx = 0;
		gridBagConstraints8.insets = new Insets(5, 5, 5, 5);
		gridBagConstraints8.gridy = 0;
		jLabel = new JLabel();
		jLabel.setText("Database:");
		// The table spans columns 0 and 1 over rows 2 to 6 and gets all the extra width and
		// height. Column 2 holds Refresh in row 1 and Add, Update, Remove, Up and Down in rows 2
		// to 6.
		this.setLayout(new GridBagLayout());
		this.setSize(new Dimension(325, 242));
		this.add(jLabel, gridBagConstraints8);
		this.add(getBoxSource(), gridBagConstraints);
		this.add(jLabel1, gridBagConstraints1);
		this.add(getBoxType(), gridBagConstraints2);
		this.add(getBtnRefresh(), gridBagConstraints3);
		this.add(getJScrollPane(), gridBagConstraints4);
		this.add(getBtnUp(), gridBagConstraints5);
		this.add(getBtnDown(), gridBagConstraints6);
		this.add(getBtnAdd(), gridBagConstraints10);
		this.add(getBtnUpdate(), gridBagConstraints11);
		this.add(getBtnRemove(), gridBagConstraints12);
	}

	/**
	 * This method initializes boxSource	
	 * 	
	 * @return tool.FileComboBox	
	 */
	public FileComboBox getBoxSource() {
		if (boxSource == null) {
			boxSource = new FileComboBox();
			// Offers one preset remote source, then selects the empty string so no database is
			// loaded at startup.
			boxSource.getJComboBox().addItem("http://db.example/dorreto/team");
			boxSource.getJComboBox().setSelectedItem("");
			// Browsing starts in the "database" subfolder of the directory given by the dff.root
			// system property.
			boxSource.setRoot(new File(System.getProperty("dff.root"), "database"));
			// Any source selection, including one made by loadFromPreference, rebuilds the table.
			// Errors are suppressed while silenceOnError is set.
			boxSource.getJComboBox().addItemListener(new java.awt.event.ItemListener() {
				
				@Override
				public void itemStateChanged(java.awt.event.ItemEvent event) {
					try {
						refreshDB();
					} catch (Exception error) {
						if (!silenceOnError)
							ShowMessage.error(error);
					}
				}
			});
			
			boxSource.addFilter(SimpleFileFilter.ppfFilter);
			boxSource.addFilter(SimpleFileFilter.dffdbFilter);
		}
		return boxSource;
	}

	/**
	 * This method initializes boxType	
	 * 	
	 * @return javax.swing.JComboBox	
	 */
	private JComboBox getBoxType() {
		if (boxType == null) {
			boxType = new JComboBox();
			boxType.addItemListener(new java.awt.event.ItemListener() {
				public void itemStateChanged(java.awt.event.ItemEvent e) {
					refreshType();
				}
			});
		}
		return boxType;
	}

	/**
	 * This method initializes btnRefresh	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnRefresh() {
		if (btnRefresh == null) {
			btnRefresh = new JButton();
			btnRefresh.setText("Refresh");
			btnRefresh.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
						refreshDB();
					}
					catch (Exception error) {
						if (!silenceOnError)
							ShowMessage.error(error);
					}
				}
			});
		}
		return btnRefresh;
	}

	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			// No table exists yet at this point, so the viewport starts empty until refreshDB
			// installs one.
			jScrollPane.setViewportView(getDbTable());
			jScrollPane.setPreferredSize(new java.awt.Dimension(300,150));
		}
		return jScrollPane;
	}

	/**
	 * Returns the current database table, or null if none is loaded.
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getDbTable() {
		return dbTable;
	}

	/**
	 * Returns false when no table is loaded or when the table has no selected rows. The four
	 * overridden button models use it as their enabled state.
	 */
	private boolean hasSelectedRow() {
		JTable table = getDbTable();
		if (table != null) {
			int[] rows = table.getSelectedRows();
			if ((rows == null) || (rows.length <= 0))
				return false;
		} else
			return false;

		return true;
	}
	
	/**
	 * This method initializes btnUp	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnUp() {
		if (btnUp == null) {
			btnUp = new JButton();
			btnUp.setText("Up");
			// Overriding isEnabled makes the enabled state a live query of the selection instead
			// of a stored flag. valueChanged only has to repaint the button.
			btnUp.setModel(new javax.swing.DefaultButtonModel() {
				
				@Override
				public boolean isEnabled() {
					return hasSelectedRow();
				}
			});
			btnUp.addActionListener(new java.awt.event.ActionListener() {
				
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					dbTable.moveUp();
				}
			});
		}
		return btnUp;
	}

	/**
	 * This method initializes btnDown	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnDown() {
		if (btnDown == null) {
			btnDown = new JButton();
			btnDown.setText("Down");
			btnDown.setModel(new javax.swing.DefaultButtonModel() {
				
				@Override
				public boolean isEnabled() {
					return hasSelectedRow();
				}
			});
			btnDown.addActionListener(new java.awt.event.ActionListener() {
				
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					dbTable.moveDown();
				}
			});
				
		}
		return btnDown;
	}
	
	/**
	 * Creates the database from the text of the selected source and builds a table showing its
	 * first available type. If the database reports no types, the table is built with an empty
	 * type.
	 */
	private void refreshDB() throws ErrorMessage, IOException {
		String source = boxSource.getJComboBox().getSelectedItem().toString();
		AbstractForceFieldDatabase db = AbstractForceFieldDatabase.create(source);
		
		String[] types = db.getAvailableTypes();
		
		DatabaseTable newTable = null;
		if (types.length > 0)
			newTable = new DatabaseTable(db, types[0]);
		else
			newTable = new DatabaseTable(db, "");

		// The old table is removed before the swap, and the listeners are attached to the new
		// table's selection model and table model.
		if (dbTable != null)
			jScrollPane.remove(dbTable);
		dbTable = newTable;
		dbTable.getSelectionModel().addListSelectionListener(this);
		jScrollPane.setViewportView(dbTable);
		dbTable.getModel().addTableModelListener(this);
		
		// Refilling boxType changes its selection, which fires its item listener and reloads the
		// table through refreshType for the selected type.
		boxType.removeAllItems();
		for (int i = 0; i < types.length; ++i) {
			boxType.addItem(types[i]);
		}
		if (types.length > 0)
			boxType.setSelectedItem(types[0]);			
	}
	
	/**
	 * Does nothing when boxType has no selection, for example while refreshDB is clearing its
	 * items.
	 */
	private void refreshType() {
		Object type = boxType.getSelectedItem();
		if (type != null)
			dbTable.refresh(type.toString());		
	}

	@Override
	public void check() throws ErrorMessage {
		// do nothing
		if (dbTable != null) {
			DatabaseEntry[] selected = dbTable.getSelectedEntries();
			if (selected.length >= minSelection) {
				if (selected.length > maxSelection) {

				}
			} else {

			}
		}
	}

	/**
	 * Returns up to three keys. "Database" is added whenever a table exists, "SelectedForceField"
	 * only when at least one entry is selected, and "ForceFieldType" only when a type is chosen.
	 * With no table the result is empty.
	 */
	@Override
	public Hashtable<String, Object> collect() throws ErrorMessage {
		Hashtable<String, Object> result = new Hashtable<String, Object>();
		if (dbTable != null) {
			AbstractForceFieldDatabase db = dbTable.getDatabase();
			result.put("Database", db);
			
			DatabaseEntry[] selected = dbTable.getSelectedEntries();
			if (selected.length > 0)
				result.put("SelectedForceField", selected);
		
			if (boxType.getSelectedItem() != null)
				result.put("ForceFieldType", boxType.getSelectedItem());
		}
		// Saving happens on every collect, but saveIntoPreference keeps the previous stored value
		// when nothing is selected.
		saveIntoPreference();
		return result;
	}

	public void setMinSelection(int min) {
		this.minSelection = min;
	}
	
	public void setMaxSelection(int max) {
		this.maxSelection = max;
	}
	
	/**
	 * Both bounds default to 1 and are read only in check.
	 */
	private int maxSelection = 1;
	private int minSelection = 1;

	/**
	 * Only DatabaseTable.TableTypeChanged events are handled. The database is reloaded from the
	 * current source and the event's type is selected afterwards. Errors here are always shown,
	 * whatever silenceOnError says.
	 */
	@Override
	public void tableChanged(TableModelEvent event) {
		if (event instanceof DatabaseTable.TableTypeChanged ) {
			DatabaseTable.TableTypeChanged t = (DatabaseTable.TableTypeChanged) event;
			try {
				refreshDB();
			}
			catch (Exception error) { ShowMessage.error(error);}
			
			boxType.setSelectedItem(t.getForceFieldType());
		}
	}


	
	/**
	 * Reads the value written by saveIntoPreference, URL-decodes it and splits it into lines: the
	 * source, the type, then one "id.version" line per selected entry.
	 */
	private void loadFromPreference() {
		Preferences pref = Preferences.userRoot().node(DirectForceField7.PRODUCT_NAME);
		String dbentry = pref.get(DATABASE_CONFIG, "");
		
		if (!dbentry.isEmpty()) {
			// Errors from the refreshes below, including the one triggered by resetting the source
			// in the catch block, are suppressed until the flag is cleared after the catch.
			silenceOnError = true;
			try {
				dbentry = URLDecoder.decode(dbentry, "utf-8");  
				String[] tokens = dbentry.split("\n");
				
				// At least three tokens are required, matching saveIntoPreference, which writes
				// only when at least one entry is selected. For stored text "S\nT\n3.2\n" the
				// tokens are S, T and 3.2.
				if (tokens.length > 2) {
				
					// Selecting the source already fires refreshDB through the item listener. The
					// explicit call below rebuilds it once more before the type is matched.
					boxSource.getJComboBox().setSelectedItem(tokens[0]);
					refreshDB();
					
					for (int i = 0; i < boxType.getItemCount(); ++i) {
						if (tokens[1].equals(boxType.getItemAt(i))) {
							boxType.setSelectedIndex(i);
							break;
						}
					}
					// Called explicitly so the table shows the stored type even when no matching
					// item was found or the selection did not change.
					refreshType();
					
					// Each token such as "3.2" is split on the literal dot into id 3 and version
					// 2. A token with no dot or with non-numeric parts throws, and the catch block
					// then resets the source.
					for (int i = 2; i < tokens.length; ++i) {
						String[] idAndVersion = tokens[i].split("\\.");
						int id = Integer.parseInt(idAndVersion[0]);
						int version = Integer.parseInt(idAndVersion[1]);
						
						this.dbTable.select(id, version);
					}
				}
			}
			catch (Exception error) {
				// Selecting the empty source leaves the panel as it was at startup, with no stored
				// database loaded.
				boxSource.getJComboBox().setSelectedItem("");
			}
			silenceOnError = false;
		}
	}
	
	
	/**
	 * Writes nothing when there is no table, no database or no selected entry, so the last stored
	 * state survives those cases.
	 */
	private void saveIntoPreference() {
		if (dbTable == null)
			return;
		AbstractForceFieldDatabase db = dbTable.getDatabase();
		if (db != null) {
		DatabaseEntry[] selected = dbTable.getSelectedEntries();
			if (selected.length > 0) {
				
				// For database text D, type T and entries (3,2) and (5,1), the text is
				// "D\nT\n3.2\n5.1\n". The trailing newline produces no extra token when
				// loadFromPreference splits it.
				String data = "";
				
				data += (db.toString() + "\n");
				data += (boxType.getSelectedItem() + "\n");
				for (int i = 0; i < selected.length; ++i)
					data += (selected[i].id + "." + selected[i].version + "\n");
				
				try {
					// URL-encoding turns the newlines into a single-line value before it is stored
					// under DATABASE_CONFIG.
					data = URLEncoder.encode(data, "utf-8");
					Preferences pref = Preferences.userRoot().node(DirectForceField7.PRODUCT_NAME);
					pref.put(DATABASE_CONFIG, data);
				}
				catch (Exception e) {
					
				}
			}
		}
	}
	
	/**
	 * Set only while loadFromPreference runs, so restoring a source that is no longer valid fails
	 * without an error dialog.
	 */
	private boolean silenceOnError = false;
	
	/**
	 * The Preferences key, stored under the user node named by DirectForceField7.PRODUCT_NAME.
	 */
	private static String DATABASE_CONFIG = "DATABASE_CONFIG";
	private JButton btnAdd = null;
	private JButton btnUpdate = null;
	private JButton btnRemove = null;
	
	/**
	 * This method initializes btnAdd	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnAdd() {
		if (btnAdd == null) {
			btnAdd = new JButton();
			btnAdd.setText("Add");
			
			btnAdd.addActionListener(new java.awt.event.ActionListener() {
				
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Add keeps the default button model, so it is enabled even without a
					// selection. It passes null instead of a row index.
					if (dbTable != null)
						dbTable.updateDatabase(null);
				}
			});
		}
		return btnAdd;
	}
	
	/**
	 * This method initializes btnUpdate	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnUpdate() {
		if (btnUpdate == null) {
			btnUpdate = new JButton();
			btnUpdate.setText("Update");
			btnUpdate.setModel(new javax.swing.DefaultButtonModel() {
				
				@Override
				public boolean isEnabled() {
					return hasSelectedRow();
				}
			});
			btnUpdate.addActionListener(new java.awt.event.ActionListener() {
				
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					// Only the lead selected row is passed, even when several rows are selected.
					int i = dbTable.getSelectedRow();
					if (i != -1)
						dbTable.updateDatabase(i);
				}
			});
		}
		return btnUpdate;
	}
	
	/**
	 * This method initializes btnRemove	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnRemove() {
		if (btnRemove == null) {
			btnRemove = new JButton();
			btnRemove.setText("Remove");
			// Remove acts on every selected row, while Update acts only on the lead row.
			btnRemove.setModel(new javax.swing.DefaultButtonModel() {
				
				@Override
				public boolean isEnabled() {
					return hasSelectedRow();
				}
			});
			btnRemove.addActionListener(new java.awt.event.ActionListener() {
				
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					dbTable.removeSelections();
				}
			});
		}
		return btnRemove;
	}

	/* (non-Javadoc)
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
	@Override
	public void valueChanged(ListSelectionEvent event) {
		// Repainting makes each button query its overridden isEnabled again, so the buttons follow
		// the new selection.
		btnRemove.updateUI();
		btnAdd.updateUI();
		btnUpdate.updateUI();
		btnUp.updateUI();
		btnDown.updateUI();
		
	}
}
