/*
 * Builds molecular fragments for force-field terms marked as missing, and lets the user optimize
 * them and save them. The constructor runs FragmentMakerJob. Its output is read first by
 * parseFragments and then by parseFailedItems on the same reader, so that order must be kept. The
 * arrays smiles, optimized and optimizing share their index with mols and with the rows of the
 * list. A double click sends a row to showFragment, which starts an OptimizingThread whose result
 * is posted back on the event thread. The enabled state of both save buttons is computed from
 * optimized, and valueChanged makes them refresh.
 */
package dorreto;

import ff.ForceField;
import ff.ForceFieldItem;
import ff.TypingDFF;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.swing.DefaultButtonModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import job.DirectForceFieldJob;

import mol.StaticMolecule;
import mol.io.DFFMsdReader;
import mol.io.DFFMsdWriter;

import mol3d.MoleculePane;
import mol3d.Options;

import sim.DownhillSimplexMethod;
import sim.Optimizer;

import tool.ErrorMessage;
import tool.FileChangeListener;
import tool.ShowMessage;
import tool.SimpleFileFilter;
import tool.StringTool;

public class MissingFragmentsDialog extends JDialog implements ListSelectionListener{
	/**
	 * mols, smiles, optimized and optimizing share one index, the row index of the list. The three
	 * arrays are created in the second constructor with mols.size() entries and stay null after
	 * the no-argument constructor.
	 */
	private ArrayList<StaticMolecule> mols = null;
	private String[] smiles = null;
	private boolean[] optimized = null;
	/**
	 * True while an OptimizingThread for that row is running. It is set in showFragment and
	 * cleared by the thread's posted Runnable, so showFragment does not start a second thread for
	 * the same row.
	 */
	private boolean[] optimizing = null;
	
	private JLabel status = null;
	private JLabel jLabel2 = null;
	private JSplitPane jSplitPane = null;
	private MoleculePane molecule = null;
	private JScrollPane jScrollPane = null;
	private JPanel jPanel0 = null;
	private JPanel jPanel1 = null;
	private JPanel jPanel2 = null;
	private JPanel panelCommands = null;
	private JButton buttonSave = null;
	private JList missingFragmentsList = null;
	private JButton btnSaveOne = null;
	/**
	 * Constructor
	 */
	public MissingFragmentsDialog() {
		initialize();
		// The dialog is modal, so setVisible(true) in the caller blocks until the dialog closes.
		setModal(true);
	}

	/**
	 * Make fragments for the missing terms of a force field and list them
	 * @param ff
	 */
	public MissingFragmentsDialog(ForceField ff, File workfolder)
	throws ErrorMessage, IOException{
		this();
		// The job must be started before any parsing. parseFragments consumes output up to the
		// failed-items header and parseFailedItems reads whatever follows, so swapping the two
		// calls would misread the stream.
		FragmentMakerJob fmj = new FragmentMakerJob();
		fmj.startJob(ff);
		mols = fmj.parseFragments();
		ArrayList<ForceFieldItem> fails = fmj.parseFailedItems();
		if(fails.isEmpty()==false){
			String msg = "Failed to make structures for the following terms:\n";
			for(int i=0; i<fails.size(); i++){
				String term = fails.get(i).toString();
				// Only the first two colon-separated fields of each failed term are shown; a term
				// printing as A:B:C gives the line "A: B".
				StringTokenizer st = new StringTokenizer(term, ":");
				msg += st.nextToken()+": "+st.nextToken()+"\n";
			}
			msg += "Please check the input molecular data file for any \n"+
			"inconsistent valence data such as bond order, formal\n"+
			"charge, etc.";
			// Failures are reported but are not fatal, and construction goes on if at least one
			// fragment was made.
			ShowMessage.error(msg);
		}
		if(mols.size()==0)
			throw new ErrorMessage("Failed to make any fragments for the missing parameters!");
		
		// Each list row shows the fragment's SMILES, which parseFragments stored in the molecule's
		// name.
		smiles = new String[mols.size()];
		optimized = new boolean[mols.size()];
		optimizing = new boolean[mols.size()];
		for(int i=0; i<mols.size(); i++){
			optimized[i] = false;
			smiles[i] = mols.get(i).name;
		}
		getMissingFragmentsList().setListData(smiles);
	}
	
	private void initialize() {
        this.setSize(new Dimension(663, 405));
        this.setContentPane(getJPanel0());
        this.setTitle("Missing fragment(s)");
	}

	private JPanel getJPanel0() {
		if(jPanel0==null){
			status = new JLabel();
			status.setText("Ready");
			status.setHorizontalAlignment(SwingConstants.RIGHT);
			jPanel0 = new JPanel();
			jPanel0.setLayout(new BorderLayout());
			jPanel0.add(getJSplitPane(), BorderLayout.CENTER);
			jPanel0.add(status, BorderLayout.SOUTH);
			jPanel0.add(getPanelCommands(), BorderLayout.NORTH);
			
		}
		return jPanel0;
	}

	private JSplitPane getJSplitPane() {
		if(jSplitPane==null){
			jSplitPane = new JSplitPane();
			jSplitPane.setDividerLocation(320);
			jSplitPane.setLeftComponent(getJPanel1());
			jSplitPane.setRightComponent(getMolecule());
		}
		return jSplitPane;
	}
	
	private MoleculePane getMolecule(){
		if(molecule==null){
			molecule = new MoleculePane(400,300);
		}
		return molecule;
	}

	private JPanel getJPanel1() {
		if(jPanel1==null){
			jLabel2 = new JLabel();
			jLabel2.setText("Double click on an item to construct a fragment");
			jPanel1 = new JPanel();
			jPanel1.setLayout(new BorderLayout());
			jPanel1.add(jLabel2, BorderLayout.NORTH);
			jPanel1.add(getJPanel2(), BorderLayout.CENTER);
		}
		return jPanel1;
	}

	private JList getMissingFragmentsList() {
		if (missingFragmentsList == null) {
			missingFragmentsList = new JList();
	        MouseListener mouseListener = new MouseAdapter() {
	            public void mouseClicked(MouseEvent e) {
	                // Only double clicks start work. Single clicks change the selection, which
	                // valueChanged uses to refresh Save Selected.
	                if (e.getClickCount() == 2) {
	                    int index = missingFragmentsList.locationToIndex(e.getPoint());
	                    showFragment(index);
	                } 
	            }
	        };
	        missingFragmentsList.addMouseListener(mouseListener);
	        // The dialog itself listens for selection changes, so the buttons' enabled state
	        // follows the selected row.
	        missingFragmentsList.getSelectionModel().addListSelectionListener(this);
		}
		return missingFragmentsList;
	}
	
	private JButton getButtonSave(){
		if(buttonSave==null){
			buttonSave = new JButton();
			buttonSave.setText("Save All");
			buttonSave.setHorizontalAlignment(SwingConstants.LEFT);
			buttonSave.setName("buttonSave");
			// The enabled state is computed on every query instead of being set. It is true only
			// when optimized exists and every entry is true, so Save All stays off until all
			// fragments have coordinates.
			buttonSave.setModel(new DefaultButtonModel(){
				public boolean isEnabled(){
					if(optimized!=null){
						for(int i=0; i<optimized.length; i++)
							if(optimized[i]==false)
								return false;
						return true;
					}
					return false;
				}
			});
			buttonSave.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent event) {
					saveFragments();
				}
			});
		}
		return buttonSave;
	}
	
	/**
	 * Thread that optimizes the structure of a fragment to get its XYZ coordinates
	 */
	private class OptimizingThread extends Thread{
		/**
		 * Row index into mols and into the state arrays.
		 */
		private int i;
		public OptimizingThread(int index){
			i = index;
		}
		public void run(){
			final StaticMolecule mol = mols.get(i);
			try{
				// A new optimizer is created for each run, so threads working on different rows
				// never share an optimizer instance.
				Optimizer opt = new DownhillSimplexMethod(50000, 1e-3);
				// Types are assigned first, then the coordinates of the same molecule object held
				// in mols are randomized and optimized in place.
				TypingDFF.singleton.assign(mol);
				// The noise scale grows with the cube root of the atom count: 8 atoms give 2.0 and
				// 27 atoms give 3.0.
				Optimizer.addNoise(mols.get(i), Math.pow(mols.get(i).countAtoms(), 1.0/3));
				opt.optimize(mol);
			}
			catch(final ErrorMessage error){
				// A fragment that fails stays unoptimized and may be tried again.
				SwingUtilities.invokeLater(new Runnable(){
					public void run(){
						optimizing[i] = false;
						status.setText("Failed");
						ShowMessage.error(error);
					}
				});
				return;
			}
			// The result reaches the view on the event thread.
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					optimizing[i] = false;
					// All state changes happen on the event thread, which is where showFragment
					// and the button models read them.
					optimized[i] = true;
					// The finished molecule is shown even if another row has been selected since
					// the work started.
					molecule.setup(mol);
					// Passing null reuses the listener only to refresh the enabled state of both
					// buttons.
					valueChanged(null);
					status.setText("Done");
				}
			});
		}
	}

	/**
	 * This method initializes jPanel2	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel2() {
		if (jPanel2 == null) {
			jPanel2 = new JPanel();
			jPanel2.setLayout(new BorderLayout());
			jPanel2.add(getJScrollPane(), BorderLayout.CENTER);
		}
		return jPanel2;
	}

	/**
	 * This method initializes panelCommands	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getPanelCommands() {
		if (panelCommands == null) {
			FlowLayout flowLayout = new FlowLayout();
			flowLayout.setAlignment(java.awt.FlowLayout.RIGHT);
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.gridy = GridBagConstraints.RELATIVE;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 1.0;
			gridBagConstraints.gridx = GridBagConstraints.RELATIVE;
			panelCommands = new JPanel();
			panelCommands.setBorder(javax.swing.BorderFactory.createTitledBorder(null, "", javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION, javax.swing.border.TitledBorder.DEFAULT_POSITION, new java.awt.Font("Dialog", java.awt.Font.BOLD, 12), new java.awt.Color(51, 51, 51)));
			panelCommands.setLayout(flowLayout);
			panelCommands.add(getBtnSaveOne(), null);
			panelCommands.add(getButtonSave(), null);
		}
		return panelCommands;
	}
	
	/**
	 * This method initializes jScrollPane	
	 * 	
	 * @return javax.swing.JScrollPane	
	 */
	private JScrollPane getJScrollPane() {
		if (jScrollPane == null) {
			jScrollPane = new JScrollPane();
			jScrollPane.setViewportView(getMissingFragmentsList());
		}
		return jScrollPane;
	}
	
	/**
	 * Show the specified fragment at specified index
	 * @param index
	 */
	private void showFragment(int index){
		// A fragment that is being optimized is not started a second time.
		if(optimizing[index]) return;
		// For an unoptimized row, the view is cleared and a worker is started, and the view fills
		// in when it finishes. For an optimized row, the stored coordinates are shown at once.
		if(optimized[index]==false){
			optimizing[index] = true;
			molecule.cleanup();
			status.setText("Guessing ...");
			Thread t = new OptimizingThread(index);
			t.start();
		}
		else{
			molecule.setup(mols.get(index));
		}
	}

	private void saveSelection(){
		int index = getMissingFragmentsList().getSelectedIndex();
		if(index==-1) return;
		
		// The chooser opens in root, which setRoot may change before the dialog is shown.
		JFileChooser fc = new JFileChooser(root);
		fc.addChoosableFileFilter(SimpleFileFilter.msdFilter);
		if(fc.showSaveDialog(this)==JFileChooser.APPROVE_OPTION){
			File file = fc.getSelectedFile();
			// Names whose extension is not msd get .msd appended, so frag becomes frag.msd.
			if(!StringTool.getExtName(file.getName()).equals("msd"))
				file = new File(file.getParentFile(),file.getName()+".msd");
			try{
				DFFMsdWriter.singleton.write(file, mols.get(index));
				// The listener hears of the new file only after a successful write.
				if(fcl!=null)
					fcl.addFiles(new File[]{file});
			}
			catch(Exception error){ShowMessage.error(error);}
		}
		
	}
	
	/**
	 * Save the molecular structures in a specified folder
	 */
	private void saveFragments(){
		JFileChooser fc = new JFileChooser(root);
		fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		fc.setDialogTitle("Select a folder to save");
		String list = new String();
		if(fc.showSaveDialog(this)==JFileChooser.APPROVE_OPTION){
			File folder = fc.getSelectedFile();
			
			ArrayList<File> files = new ArrayList<File>();
			for(int i=0; i<mols.size(); i++){
				// Files are numbered from one by list position, so the third fragment goes to
				// fm3.msd.
				String name = "fm"+Integer.toString(i+1);
				name += ".msd";
				// A failed write is reported and skipped, and the loop goes on with the next
				// fragment. Only files that were written reach list and files.
				try{
					DFFMsdWriter.singleton.write(new File(folder,name), mols.get(i));
					files.add(new File(folder,name));
					list += name+"\n";
				}
				catch(ErrorMessage error){
					ShowMessage.error(error);
				}
				catch(IOException error){
					ShowMessage.error(error);
				}
			}
			// The summary is shown even when every write failed, in which case its file list is
			// empty.
			ShowMessage.information("The following data file(s):\n"+list+
					"have been saved in:\n"+
					folder.toString());
			
			if(fcl!=null)
				fcl.addFiles(files.toArray(new File[0]));
		}
	}

	/**
	 * This method initializes btnSaveOne	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnSaveOne() {
		if (btnSaveOne == null) {
			btnSaveOne = new JButton();
			btnSaveOne.setText("Save Selected");
			btnSaveOne.setModel(new DefaultButtonModel(){
				public boolean isEnabled(){
					// Enabled only when a row is selected and that row's fragment is optimized.
					// The ternary applies after the whole && chain, so any failed check yields
					// false.
					int index = getMissingFragmentsList().getSelectedIndex();
					return index != -1 &&
					optimized!=null && optimized.length> index? 
					optimized[index] : false;
				}
			});
			btnSaveOne.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent e) {
					saveSelection();
				}
			});
		}
		return btnSaveOne;
	}
	
	/**
	 * Set the directory to save the structure data
	 * @param Root
	 */
	public void setRoot(File newRoot){
		root = newRoot;
	}
	/**
	 * Get the directory to save the structure data
	 * @return
	 */
	public File getRoot(){
		return root;
	}
	
	/*** root directory to save structure data ***/
	private File root = new File(Options.getSaveDirectory());
	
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
	 * Optional; when it is null, saved files are written without notifying anyone.
	 */
	private FileChangeListener fcl = null;

	/**
	 * Called on list selection changes and after each optimization. updateUI reinstalls the
	 * buttons' look and repaints them, so the overridden isEnabled methods are queried again.
	 */
	public void valueChanged(ListSelectionEvent arg0) {
		btnSaveOne.updateUI();
		buttonSave.updateUI();
	}
	
	/**
	 * A job to make fragments for missing parameter terms
	 *
	 */
	private static class FragmentMakerJob extends DirectForceFieldJob{
		public FragmentMakerJob() throws IOException, ErrorMessage{
			super();
		}
		
		/**
		 * make fragments for a force field
		 * @param ff
		 * @throws IOException
		 * @throws ErrorMessage
		 */
		public void startJob(ForceField ff) throws IOException ,ErrorMessage{
			// The force field text is embedded in a triple-quoted Python string. The script prints
			// each fragment, then a SMILES tag line, the SMILES, a blank line and a $$$$
			// separator. It ends with either a failed-items header followed by one item per line,
			// or a completion line. parseFragments and parseFailedItems depend on these exact
			// marker texts.
			String inputScripts = 
				"    #DFF: Make Structure Fragments\n"+
				"    ff = dffpy.parse_ff(\"\"\"\n"+ff.toString()+"\"\"\")\n"+
				"    frag, failed = dffpy.make_fragments(ff)\n"+
				"    print 'There are', len(frag), 'fragments'\n"+
				"    for i in frag:\n"+
				"        print i\n"+
				"        print '>  <SMILES>'\n"+
				"        print dffpy.smiles(i)\n"+
				"        print\n"+
				"        print '$$$$'\n"+
				"    print \n"+
				"    if len(failed) > 0:\n"+
				"        print 'Following items were failed in constructing fragments'\n"+
				"        for i in failed:\n"+
				"            print i\n"+
				"    else:\n"+
				"        print 'All Fragments were created'\n";
			// The output is read later through reader by the two parse methods.
			input(inputScripts);
		}
		
		/**
		 * Parse the fragments
		 * @return
		 * @throws ErrorMessage
		 * @throws IOException
		 */
		ArrayList<StaticMolecule> parseFragments() throws ErrorMessage, IOException{
			ArrayList<StaticMolecule> result = 
				new ArrayList<StaticMolecule>();
			String line = null;
			String buffer = "";
			StaticMolecule mol = null;
			String smiles = "";
			// Lines collect in buffer until a marker appears. For example, the count line clears
			// buffer and the atom lines collect. The SMILES tag then triggers parsing of buffer,
			// and the next line, say CCO, is taken as the SMILES. Finally $$$$ names the molecule
			// CCO and adds it.
			while((line=reader.readLine())!=null){
				checkError(line);
				if(isEnd(line)) break;
				// The line is appended before the marker tests, so the SMILES tag line itself is
				// part of the text handed to the reader.
				buffer += line+"\n";
				if(line.startsWith("There are")&&line.endsWith("fragments")){
					buffer = "";
				}
				else if(line.startsWith(">  <SMILES>")){
					mol = (StaticMolecule)DFFMsdReader.singleton.parse(buffer);
					// The SMILES line is read directly, so it never enters buffer.
					smiles = reader.readLine().trim();
					buffer = "";
				}
				else if(line.startsWith("$$$$")){
					// A separator with no parsed molecule before it adds nothing.
					if(mol!=null){
						mol.name = smiles;
						result.add(mol);
					}
					mol = null;
					smiles = "";
					buffer = "";
				}
				else if(line.startsWith("Following items were failed in constructing fragments")||
						 line.startsWith("All Fragments were created"))
					break;
			}
			return result;
		}
		
		/**
		 * Get the item failed in construction of fragments
		 * @return
		 * @throws ErrorMessage
		 * @throws IOException
		 */
		ArrayList<ForceFieldItem> parseFailedItems() throws ErrorMessage, IOException{
			ArrayList<ForceFieldItem> result = new ArrayList<ForceFieldItem>();
			String line = null;
			// Every remaining line, up to the end of the output or until isEnd reports true, is
			// parsed as one force field item.
			while((line=reader.readLine())!=null){
				checkError(line);
				if(isEnd(line))break;
				result.add(ForceFieldItem.parse(line));
			}
			return result;
		}
	}
	
}
