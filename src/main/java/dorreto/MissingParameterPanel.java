/*
 * Lists force field files and shows, in a table, the terms from the selected files that are tagged
 * as missing, then opens MissingFragmentsDialog for them. Any change to the file list model calls
 * resetParameters, which rebuilds the table from the files. makeFragments then takes the force
 * field back out of the table model, so the table model is the state shared between these two
 * steps. A force field passed to the constructor fills the table directly.
 */
package dorreto;

import ff.ForceField;
import ff.ForceFieldItem;
import ff.ForceFieldTableModel;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.File;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import mol3d.Options;

import tool.FileChangeListener;
import tool.FileListPanel;
import tool.OKCancelPanel;
import tool.ShowMessage;
import tool.SimpleFileFilter;
import tool.WindowsTool;

/**
 * A panel to show the missing parameters
 */
public class MissingParameterPanel extends JPanel {

	private FileListPanel panelForceFields = null;
	private JScrollPane jScrollPane = null;
	private JTable tableParameters = null;
	private JPanel panelCommand = null;
	private JButton btnVote = null;
	private JButton btnFragmentation = null;
	/**
	 * This is the default constructor
	 */
	public MissingParameterPanel() {
		initialize();
	}

	/**
	 * Constructor that adds a force field file to the list
	 */
	public MissingParameterPanel(File ppf) {
		this();
		panelForceFields.addFiles(new File[]{ppf});
		// The folder of the given file becomes the list's root, which makeFragments later hands to
		// the dialog as its save folder.
		panelForceFields.setRoot(ppf.getParentFile());
	}

	private ForceField loadFF = null;
	/**
	 * This constructor does not call the default constructor. loadFF must be set before
	 * initialize, which reads it to fill the table.
	 */
	public MissingParameterPanel(ForceField ff) {
		loadFF = ff;
		initialize();
	}
	
	/**
	 * Reset all missing parameter terms
	 */
	public void resetParameters(){
		File[] ppfs = getPanelForceFields().getSelectedFiles();
		
		// A TreeSet merges items that compare equal, so a term missing in several files is listed
		// once, in sorted order.
		TreeSet<ForceFieldItem> items = new TreeSet<ForceFieldItem>();
		// The type defaults to TEAM and is replaced by the type of each file read without error,
		// so the last readable file decides it.
		String type = "TEAM";
		for(int i=0; i<ppfs.length; i++){
			try{
				ForceField ff = ForceField.read(ppfs[i]);
				Iterator<ForceFieldItem> iterator = ff.iterator();
				while(iterator.hasNext()){
					ForceFieldItem item = iterator.next();
					if(item.tag.equals(":!MISSING!"))
						items.add(item);
				}
				type = ff.type;
			}catch(Exception error){}
		}
		
		ForceField ff = new ForceField(type, items.iterator());
		ForceFieldTableModel model = new ForceFieldTableModel(ff, true);
		model.setHeadOnly(true);
		getTableParameters().setModel(model);
	}
	
	/***
	 * make fragments
	 */
	public void makeFragments(){
		// Without a ForceFieldTableModel, installed by resetParameters or from loadFF, no
		// parameters are listed and there is nothing to make.
		if (!(tableParameters.getModel() instanceof ForceFieldTableModel))
			return;
		ForceFieldTableModel model = 
			(ForceFieldTableModel)tableParameters.getModel();
		// The table model carries the force field built by resetParameters or from loadFF, so the
		// dialog works on exactly the rows shown.
		ForceField ff = model.getForceField();
		try{
			// The dialog's constructor runs the fragment job, so failures, including the case
			// where no fragments are made, arrive here as exceptions and are shown as errors.
			MissingFragmentsDialog dlg = new MissingFragmentsDialog(ff, panelForceFields.getRoot());
			dlg.setRoot(getPanelForceFields().getRoot());
			dlg.setFileChangeListener(fcl);
			WindowsTool.centerWindow(dlg);
			// The dialog is modal, so this call returns only after it is closed.
			dlg.setVisible(true);
		}
		catch(Exception error){
			ShowMessage.error(error);
		}
	}
	
	/**
	 * This method initializes this
	 */
	private void initialize() {
		// Rows from top to bottom: command buttons at 0, the file list at 1, and the parameter
		// table at 2. Only the table has weight, so it takes the extra space.
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.gridx = 0;
		gridBagConstraints6.fill = GridBagConstraints.BOTH;
		gridBagConstraints6.gridy = 0;
		GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
		gridBagConstraints2.fill = GridBagConstraints.BOTH;
		gridBagConstraints2.weighty = 1.0;
		gridBagConstraints2.gridx = 0;
		gridBagConstraints2.gridy = 2;
		gridBagConstraints2.weightx = 1.0;
		GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
		gridBagConstraints1.fill = GridBagConstraints.BOTH;
		gridBagConstraints1.gridy = 1;
		gridBagConstraints1.gridx = 0;
		this.setLayout(new GridBagLayout());
		this.setSize(new Dimension(325, 228));
		this.add(getPanelForceFields(), gridBagConstraints1);
		this.add(getJScrollPane(), gridBagConstraints2);
		this.add(getPanelCommand(), gridBagConstraints6);
		
		// loadFF is set only by the ForceField constructor. A panel built from files fills its
		// table through resetParameters instead.
		if(loadFF!=null){
			ForceFieldTableModel model = new ForceFieldTableModel(loadFF, true);
			model.setHeadOnly(true);
			getTableParameters().setModel(model);
		}
	}

	/**
	 * This method initializes panelForceFields	
	 * 	
	 * @return tool.FileListPanel	
	 */
	public FileListPanel getPanelForceFields() {
		if (panelForceFields == null) {
			panelForceFields = new FileListPanel();
			panelForceFields.setLayout(new GridBagLayout());
			panelForceFields.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "Available Models", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)));
			panelForceFields.setVisible(true);
			panelForceFields.setTitle("Force Fields");
			panelForceFields.addFilter(SimpleFileFilter.ppfFilter);
			panelForceFields.setRoot(new File(Options.getSaveDirectory()));
			// Every add, remove or change in the list model rebuilds the table from scratch.
			panelForceFields.getListModels().getModel().addListDataListener(
					new ListDataListener(){
						public void contentsChanged(ListDataEvent arg0) {
							resetParameters();
						}
						public void intervalAdded(ListDataEvent arg0) {
							resetParameters();
						}
						public void intervalRemoved(ListDataEvent arg0) {
							resetParameters();
						}
			});
		}
		return panelForceFields;
	}

	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getTableParameters());
		}
		return jScrollPane;
	}

	/**
	 * This method initializes tableParameters	
	 * 	
	 * @return javax.swing.JTable	
	 */
	private JTable getTableParameters() {
		if (tableParameters == null) {
			tableParameters = new JTable();
		}
		return tableParameters;
	}

	/**
	 * This method initializes panelCommand	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPanelCommand() {
		if (panelCommand == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(java.awt.FlowLayout.RIGHT);
			panelCommand = new JPanel();
			panelCommand.setLayout(flowLayout);
			panelCommand.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)));
			panelCommand.add(getBtnFragmentation(), null);
			panelCommand.add(getBtnVote(), null);
		}
		return panelCommand;
	}
	
	/**
	 * This method initializes btnVote	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnVote() {
		if (btnVote == null) {
			btnVote = new JButton();
			btnVote.setText("Vote");
			btnVote.setEnabled(false);
		}
		return btnVote;
	}
	
	/**
	 * This method initializes btnFragmentation	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnFragmentation() {
		if (btnFragmentation == null) {
			btnFragmentation = new JButton();
			btnFragmentation.setText("Make Fragments");
			btnFragmentation.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					makeFragments();
				}
			});
		}
		return btnFragmentation;
	}
	
	/**
	 * Opens the panel on its own, with an empty file list, in an OK dialog.
	 */
	public static void main(String[] args){
		MissingParameterPanel panel = new MissingParameterPanel();
		try{
			OKCancelPanel.showDialog(panel, null, "Missing Parameters", "OK");
		}
		catch(Exception error){
			ShowMessage.error(error);
		}
	}
	
	/**
	 * Set the FileChange listener
	 * @param Fcl FileChangeListener object
	 */
	public void setFileChangeListener(FileChangeListener listener){
		fcl = listener;
	}
	
	/**
	 * Get the FileChangeListener
	 * @return FileChangeListener object
	 */
	public FileChangeListener getFileChangeListener(){
		return fcl;
	}
	
	/**
	 * Handed to each MissingFragmentsDialog, so files saved there are reported to this listener.
	 */
	private FileChangeListener fcl = null;
}
