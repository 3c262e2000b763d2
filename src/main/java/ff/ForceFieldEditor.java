/*
 * Builds an editing panel for a force field file and its companion equivalence table, shown as
 * tabs over two table models. The constructor loads both files, using an empty table when the
 * companion file is missing. It also adds an HTML reference tab when a '.ref.html' file sits
 * beside the force field file. Model events set per-table dirty flags that drive the Save button
 * and are cleared by saveEdit, which writes only the dirty parts; closing asks whether to save
 * when either flag is set.
 */
package ff;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

import mvc.AutoAction;

import tool.ErrorMessage;
import tool.ShowMessage;
import tool.SimpleFileFilter;
import tool.WindowsTool;

import dorreto.ReferencePane;

public class ForceFieldEditor extends JPanel implements TableModelListener
{
	public ForceFieldEditor(File file) throws IOException, ErrorMessage
	{
		// With no explicit mode, a file that cannot be written opens read-only.
		this(file, !file.canWrite());
	}

	public ForceFieldEditor(File file, boolean readonly) throws IOException,
			ErrorMessage
	{
		ForceField forceField = ForceField.read(file);
		// The equivalence table's file name is derived from the force field file. Without such a
		// file an empty table is used, and its tab is then left out.
		File eqtFile = EquivalenceTable.getFileNameFromPPF(file);
		EquivalenceTable eqt = null;
		if (eqtFile.isFile())
			eqt = EquivalenceTable.read(eqtFile);
		else
			eqt = new EquivalenceTable();
		this.file = file;
		this.readonly = readonly;

		initialize(forceField, eqt);
		// The reference file name is the force field file name with '.ref.html' appended, in the
		// same directory; an IOException while loading it just leaves the tab out.
		File refFile=new File(file.getParentFile(), file.getName()+".ref.html");
		if (refFile.isFile())
		{
			try
			{
				ReferencePane ref=new ReferencePane(refFile);
				tabbedPane.add(REFERENCE_TITLE, new JScrollPane(ref));
			}
			catch (IOException error)
			{
				// error means no reference
			}
		}
	}

	private void initialize(ForceField forceField, EquivalenceTable eqt)
	{
		this.setLayout(new BorderLayout());

		// Both models get the same read-only flag, so neither table is editable for a read-only
		// file.
		ppfmodel = new ForceFieldTableModel(forceField, readonly);
		ppfTable = new JTable(ppfmodel);
		// Widths are set for the first four columns only.
		ppfTable.getColumnModel().getColumn(0).setPreferredWidth(100);
		ppfTable.getColumnModel().getColumn(1).setPreferredWidth(200);
		ppfTable.getColumnModel().getColumn(2).setPreferredWidth(450);
		ppfTable.getColumnModel().getColumn(3).setPreferredWidth(100);
		ppfTable.setFont(new Font("SanSerif", Font.PLAIN, 12));
		ppfmodel.addTableModelListener(this);

		eqtmodel = new EquivalenceTableModel(eqt, readonly);
		eqtTable = new JTable(eqtmodel);
		eqtTable.setFont(new Font("SanSerif", Font.PLAIN, 12));
		eqtmodel.addTableModelListener(this);

		tabbedPane = new JTabbedPane();
		tabbedPane.add(FORCE_FIELD_TITLE, new JScrollPane(ppfTable));
		// The equivalence tab exists only for a non-empty table, so tab positions vary. Save and
		// Delete compare titles, while Freeze and Relax rely on the force field tab being first.
		if (!eqt.isEmpty())
			tabbedPane.add(EQUIVALENCE_TABLE_TITLE, new JScrollPane(eqtTable));
		// Switching tabs re-evaluates the enabled actions, since Save depends on the selected
		// tab's dirty flag.
		tabbedPane.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				updateActions();
			}
		});
		this.add(tabbedPane, BorderLayout.CENTER);

		JPanel panelOPT = new JPanel();
		panelOPT.setLayout(new FlowLayout(FlowLayout.RIGHT));
		panelOPT.setBorder(BorderFactory.createEtchedBorder());
		panelOPT.add(new JButton(deleteAction));
		panelOPT.add(new JButton(freezeAction));
		panelOPT.add(new JButton(relaxAction));
		this.add(panelOPT, BorderLayout.NORTH);

		JPanel panelCmd = new JPanel();
		panelCmd.setLayout(new FlowLayout(FlowLayout.RIGHT));
		panelCmd.setBorder(BorderFactory.createEtchedBorder());
		panelCmd.add(new JButton(saveAsAction));
		panelCmd.add(new JButton(saveAction));
		panelCmd.add(new JButton(okAction));
		this.add(panelCmd, BorderLayout.SOUTH);
	}

	public void tableChanged(TableModelEvent e)
	{
		Object source = e.getSource();
		// Any event from a source other than the force field model counts as an equivalence table
		// edit.
		if (source == ppfmodel)
			dirtyPPF = true;
		else
			dirtyEQT = true;
		updateActions();
	}

	public void saveEdit() throws ErrorMessage, IOException
	{
		// Each part is written only when dirty, and its flag is cleared only after its write
		// returns, so a write that throws keeps it marked.
		if (dirtyPPF)
		{
			ForceField forceField = ppfmodel.getForceField();
			forceField.write(file);
			dirtyPPF = false;
		}
		if (dirtyEQT)
		{
			File eqtFile = EquivalenceTable.getFileNameFromPPF(file);
			EquivalenceTable eqt = eqtmodel.getEquivalenceTable();
			eqt.write(eqtFile);
			dirtyEQT = false;
		}
		updateActions();
	}

	public void onWindowClosing(WindowEvent e)
	{
		if (!dirtyPPF && !dirtyEQT)
			WindowsTool.closeWindow(this);
		else
		{
			String msg = file.toString()
					+ "\nwas modified. Do you want to SAVE it?";
			// Cancel, or closing the dialog, keeps the window open. No closes without saving. Yes
			// saves first and then closes, and if saving throws, the error is shown before
			// closing.
			int code = JOptionPane.showConfirmDialog(this, msg);
			if (code == JOptionPane.CANCEL_OPTION || code == JOptionPane.CLOSED_OPTION)
				; // do nothing
			else
			{
				if (code == JOptionPane.YES_OPTION)
				{
					try
					{
						saveEdit();
					}
					catch (Exception error)
					{
						ShowMessage.error(error);
					}
				}
				WindowsTool.closeWindow(this);
			}
		}
	}

	private class SaveAction extends AutoAction
	{
		public SaveAction()
		{
			super("Save");
		}

		public boolean isEnabled()
		{
			// Enabled only when the selected tab's own data is dirty; the reference tab never
			// enables it.
			int i = tabbedPane.getSelectedIndex();
			String title = tabbedPane.getTitleAt(i);
			if (title.equals(FORCE_FIELD_TITLE))
				return dirtyPPF;
			else if (title.equals(EQUIVALENCE_TABLE_TITLE))
				return dirtyEQT;
			else
				return false;
		}

		public void actionPerformed(ActionEvent e)
		{
			try
			{
				saveEdit();
			}
			catch (Exception error)
			{
				ShowMessage.error(error);
			}
		}
	}

	private class SaveAsAction extends AbstractAction
	{
		public SaveAsAction()
		{
			super("Save As");
		}

		public void actionPerformed(ActionEvent e)
		{
			// Writes both the force field and its equivalence table to the chosen location
			// regardless of the dirty flags, and leaves the edited file and the flags unchanged.
			File f = SimpleFileFilter.ppfFilter
					.selectFileToSave(getParent());
			if (f != null)
			{
				try
				{
					ForceField forceField = ppfmodel.getForceField();
					forceField.write(f);

					File eqtFile = EquivalenceTable.getFileNameFromPPF(f);
					EquivalenceTable eqt = eqtmodel.getEquivalenceTable();
					eqt.write(eqtFile);
				}
				catch (Exception error)
				{
					ShowMessage.error(error);
				}
			}
		}
	}

	private class OKAction extends AbstractAction
	{
		public OKAction()
		{
			super("OK");
		}

		public void actionPerformed(ActionEvent e)
		{
			// OK takes the same path as closing the window, including the save prompt; the event
			// argument is not used there.
			onWindowClosing(null);
		}
	}

	private class DeleteAction extends AbstractAction
	{
		public DeleteAction()
		{
			super("Delete");
		}

		public void actionPerformed(ActionEvent e)
		{
			// Rows come from the table whose tab is selected; on the reference tab nothing
			// happens.
			int i = tabbedPane.getSelectedIndex();
			String title = tabbedPane.getTitleAt(i);
			if (title.equals(FORCE_FIELD_TITLE))
			{
				int[] rows = ppfTable.getSelectedRows();
				ppfmodel.deleteRows(rows);
			}
			else if (title.equals(EQUIVALENCE_TABLE_TITLE))
			{
				int[] rows = eqtTable.getSelectedRows();
				eqtmodel.deleteRows(rows);
			}
		}
	}

	private class FreezeAction extends AutoAction
	{
		public FreezeAction()
		{
			super("Freeze");
		}

		public boolean isEnabled()
		{
			// Index 0 is always the force field tab, since initialize adds it first.
			if (tabbedPane.getSelectedIndex() == 0)
				return true;
			else
				return false;
		}

		public void actionPerformed(ActionEvent e)
		{
			int i = tabbedPane.getSelectedIndex();
			if (i == 0)
			{
				int[] rows = ppfTable.getSelectedRows();
				ppfmodel.fix(rows);
			}
		}
	}
	
	private class RelaxAction extends AutoAction
	{
		public RelaxAction()
		{
			super("Relax");
		}

		public boolean isEnabled()
		{
			if (tabbedPane.getSelectedIndex() == 0)
				return true;
			else
				return false;
		}

		public void actionPerformed(ActionEvent e)
		{
			int i = tabbedPane.getSelectedIndex();
			if (i == 0)
			{
				int[] rows = ppfTable.getSelectedRows();
				ppfmodel.relax(rows);
			}
		}
	}

	private void updateActions()
	{
		// Only the actions that compute their own enabled state are refreshed here; Delete, Save
		// As and OK keep their default state.
		saveAction.checkEnabled();
		freezeAction.checkEnabled();
		relaxAction.checkEnabled();
	}

	private static final long serialVersionUID = -9207997746151504075L;

	private File file;
	private boolean readonly;

	private boolean dirtyPPF = false;
	private boolean dirtyEQT = false;
	private ForceFieldTableModel ppfmodel;
	private EquivalenceTableModel eqtmodel;
	private JTable ppfTable;
	private JTable eqtTable;
	private JTabbedPane tabbedPane;

	/**
	 * Field initializers run before the constructor body, so the actions exist when initialize
	 * adds their buttons.
	 */
	private SaveAction saveAction = new SaveAction();
	private SaveAsAction saveAsAction = new SaveAsAction();
	private OKAction okAction = new OKAction();
	private DeleteAction deleteAction = new DeleteAction();
	private FreezeAction freezeAction = new FreezeAction();
	private RelaxAction relaxAction=new RelaxAction();
	
	private final String FORCE_FIELD_TITLE = "Force Field Parameters";
	private final String EQUIVALENCE_TABLE_TITLE = "Equivalence Table";
	private final String REFERENCE_TITLE = "Refernce";
}
