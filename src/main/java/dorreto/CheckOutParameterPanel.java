/*
 * Shows a panel for picking a force-field database selection, an output .ppf file and a list of
 * .msd model files, and holds the static routines that turn those choices into parameter files.
 * check() validates the inputs and collect() merges "Result" and "Models" into the database
 * manager's table; the static entry points read "Models", "Database", "SelectedForceField" and
 * "Result" from such a table. checkOutParameters walks database versions from the newest allowed
 * one downward and writes a .ppf, an equivalence table and a .ref.html reference page.
 * composeParameters resolves items through each version's equivalence table, throws if essential
 * items stay unresolved, and tags those found missing after atom-type reset with MISSING_TAG.
 * getMissingParameters writes only the unresolved essential items.
 */
package dorreto;

import ff.EquivalenceTable;
import ff.EquivalenceTableEntry;
import ff.ForceField;
import ff.ForceFieldItem;
import ff.ForceFieldManager;
import ff.ForceFieldTools;
import ff.ForceFieldType;
import ff.MissingForceFieldItem;
import ff.TypingStructure;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import mol.MolecularModel;
import mol.io.DFFMsdReader;
import mol.io.DFFMsdWriter;

import tool.ErrorMessage;
import tool.FileComboBox;
import tool.FileListPanel;
import tool.OKCancelPanel;
import tool.ShowMessage;
import tool.SimpleFileFilter;

/**
 * This is the JPanel for both checkout and compose parameters. The difference between the two: if checkout, an equivalence table
 * will be saved. If compose, only ppf will be saved.
 * 
 */
public class CheckOutParameterPanel extends JPanel implements OKCancelPanel.CheckInterface,OKCancelPanel.CollectInputInterface{

	private JPanel jPanel = null;
	private JTextField jTextPane = null;
	private JButton btnChoose = null;
	private JLabel jLabel = null;
	/**
	 * Created eagerly because check(), collect() and formatDB() all delegate to it; its collected
	 * table supplies the "Database" and "SelectedForceField" values the static routines cast and
	 * use.
	 */
	private DatabaseManagerPanel dbMan = new DatabaseManagerPanel();
	private JLabel jLabel1 = null;
	private FileComboBox boxResultFile = null;
	private ButtonGroup group = new ButtonGroup();
	private FileListPanel listModels = null;
	
	/**
	 * Set as the tag of essential items that no database version supplied, so they still appear in
	 * the written .ppf but are marked.
	 */
	public static final String MISSING_TAG = ":!MISSING!";
	public CheckOutParameterPanel() {
		super();
		initialize();
	}

	private void initialize() {
		GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
		gridBagConstraints9.fill = GridBagConstraints.BOTH;
		gridBagConstraints9.gridy = 1;
		gridBagConstraints9.gridx = 0;
		GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
		gridBagConstraints7.gridx = 0;
		gridBagConstraints7.fill = GridBagConstraints.BOTH;
		gridBagConstraints7.gridy = 1;
		GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
		gridBagConstraints6.gridx = 0;
		gridBagConstraints6.ipadx = 126;
		gridBagConstraints6.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints6.gridy = 0;
		this.setLayout(new GridBagLayout());
		this.setSize(new Dimension(413, 320));
		 this.add(getJPanel(), gridBagConstraints6);
		 this.add(getListModels(), gridBagConstraints9);
		 // Must run after getJPanel(), which creates jTextPane; if dbMan has no usable selection
		 // yet, formatDB() yields an empty string.
		 jTextPane.setText(formatDB());
	}

	/**
	 * This method initializes jPanel	
	 * 	
	 * @return javax.swing.JPanel	
	 */
	private JPanel getJPanel() {
		if (jPanel == null) {
			GridBagConstraints gridBagConstraints21 = new GridBagConstraints();
			gridBagConstraints21.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints21.gridy = 1;
			gridBagConstraints21.weightx = 1.0;
			gridBagConstraints21.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints21.gridwidth = 2;
			gridBagConstraints21.gridx = 1;
			GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
			gridBagConstraints11.gridx = 0;
			gridBagConstraints11.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints11.gridy = 1;
			jLabel1 = new JLabel();
			jLabel1.setText("Output:");
			GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
			gridBagConstraints2.gridx = 0;
			gridBagConstraints2.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints2.gridy = 0;
			jLabel = new JLabel();
			jLabel.setText("Input:");
			GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
			gridBagConstraints1.gridx = 2;
			gridBagConstraints1.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints1.gridy = 0;
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 0.0;
			gridBagConstraints.insets = new Insets(5, 5, 5, 5);
			gridBagConstraints.gridx = 1;
			jPanel = new JPanel();
			jPanel.setLayout(new GridBagLayout());
			jPanel.setBorder(BorderFactory.createTitledBorder(null, "Force Field", TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, new Font("Dialog", Font.BOLD, 12), new Color(51, 51, 51)));
			jPanel.add(getJTextPane(), gridBagConstraints);
			jPanel.add(getBtnChoose(), gridBagConstraints1);
			jPanel.add(jLabel, gridBagConstraints2);
			jPanel.add(jLabel1, gridBagConstraints11);
			jPanel.add(getBoxResultFile(), gridBagConstraints21);
		}
		return jPanel;
	}

	/**
	 * This method initializes jTextPane	
	 * 	
	 * @return javax.swing.JTextField	
	 */
	private JTextField getJTextPane() {
		if (jTextPane == null) {
			jTextPane = new JTextField();
			// Read-only, so its text changes only through formatDB() after the Choose dialog.
			jTextPane.setEditable(false);
		}
		return jTextPane;
	}

	/**
	 * This method initializes btnChoose	
	 * 	
	 * @return javax.swing.JButton	
	 */
	private JButton getBtnChoose() {
		if (btnChoose == null) {
			btnChoose = new JButton();
			btnChoose.setText("Choose");
			btnChoose.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try{
						// After the database dialog returns, the summary field is refreshed from
						// dbMan; an ErrorMessage is shown to the user rather than propagated out
						// of the listener.
						OKCancelPanel.showDialog(dbMan, btnChoose, "Select One Database", "OK");
						jTextPane.setText(formatDB());		
					}catch(ErrorMessage error){
						ShowMessage.error(error);
					}		
				}
			});
		}
		return btnChoose;
	}

	/**
	 * This method initializes boxResultFile	
	 * 	
	 * @return tool.FileComboBox	
	 */
	public FileComboBox getBoxResultFile() {
		if (boxResultFile == null) {
			boxResultFile = new FileComboBox(false);
			boxResultFile.addFilter(SimpleFileFilter.ppfFilter);
		}
		return boxResultFile;
	}

	
	/**
	 * This method initializes listModels	
	 * 	
	 * @return tool.FileListPanel	
	 */
	public  FileListPanel getListModels() {
		if (listModels == null) {
			listModels = new FileListPanel();
			listModels.addFilter(SimpleFileFilter.msdFilter);
		}
		return listModels;
	}

	/**
	 * Checks run in order (database, result file, model list) and the first failure throws, so
	 * only one message is reported at a time.
	 */
	public void check() throws ErrorMessage {
		dbMan.check();
		File resultFile = boxResultFile.getFile();
		if(resultFile == null)
			throw new ErrorMessage("Please select a file to save the result!");
		File[] models = listModels.getSelectedFiles();
		if(models == null || models.length == 0)
			throw new ErrorMessage("Please select some model files!");
	}
	
	/**
	 * "Result" and "Models" are only put when present, so a caller that skipped check() may get a
	 * table without them; the static routines cast these keys without null checks.
	 */
	public Hashtable<String,Object> collect() throws ErrorMessage {
		Hashtable<String,Object> result = dbMan.collect();
		File resultFile = boxResultFile.getFile();
		if(resultFile != null)
			result.put("Result", resultFile);
		File[] models = listModels.getSelectedFiles();
		if(models != null && models.length > 0)
			result.put("Models", models);
		return result;
	}

	/**
	 * Check out parameters with an equivalence table.
	 * @param data
	 * @return
	 * @throws Exception
	 */
	public static File[] checkOutParameters(Hashtable<String,Object> data) throws Exception{
		// Precondition: data holds a non-null File[] under "Models"; an absent key fails here with
		// a NullPointerException.
		File[] modelFiles = (File[])data.get("Models");
		MolecularModel[] models = new MolecularModel[modelFiles.length];
		for(int i=0;i<modelFiles.length;i++){
			models[i] = DFFMsdReader.singleton.read(modelFiles[i]);
		}
		AbstractForceFieldDatabase db = (AbstractForceFieldDatabase)data.get("Database");
		DatabaseEntry[] entries = (DatabaseEntry[])data.get("SelectedForceField");
		// Only enforced when assertions are enabled; otherwise every entry is passed on.
		assert(entries.length==1);
		Object[] results = checkOutParameters(models, db,entries);
		ForceField resultFF = (ForceField)results[0];
		// Results come back by position: index 0 is the ForceField, index 1 the list of
		// equivalence table entries.
		ArrayList<EquivalenceTableEntry> eqt = (ArrayList)results[1];
		File resultPPF = (File)data.get("Result");
		// The equivalence table path is derived from the .ppf path, so the two files always travel
		// together.
		File resultEQT = EquivalenceTable.getFileNameFromPPF(resultPPF);
		
		// Models were typed and charged inside the overload, and are written back over their own
		// input files.
		for(int i=0;i<modelFiles.length;i++){
			DFFMsdWriter.singleton.write(modelFiles[i], models[i]);
		}
		resultFF.write(resultPPF);
		// With no equivalence entries, an existing table file at the derived path is deleted so a
		// stale table is not paired with the new .ppf.
		if(!eqt.isEmpty()){
			FileWriter writer = new FileWriter(resultEQT);
			// Header row naming the tab-separated columns that each
			// EquivalenceTableEntry.toString() line follows.
			writer.write("#AAT                :\tNB\tATC\tBINC\tBond\tA/C\tA/S\tT/C\tT/S\tO/C\tO/S\n");
			Iterator<EquivalenceTableEntry> i = eqt.iterator();
			while(i.hasNext()){
				EquivalenceTableEntry entry = i.next();
				writer.write(entry.toString()+"\n");
			}
			writer.flush();
			writer.close();
		}else{
			if(resultEQT.isFile())
				resultEQT.delete();
		}
		
		///// collect references
		try{
			// Reference failures are shown but not rethrown; by now the .ppf and table are already
			// written.
			int[] refs = collectReference(resultFF);
			String htmlText = db.collectReference(refs);
			// For example result.ppf gives result.ppf.ref.html in the same directory.
			File refFile = new File(resultPPF.getParentFile(), resultPPF.getName() + ".ref.html");
			Writer writer = new FileWriter(refFile);
			writer.write(htmlText);
			writer.close();
		}catch(Exception error){ // reported, but not thrown
			ShowMessage.error(error);
		}
		
		
		// resultEQT is returned even when it was deleted or never written, so callers should test
		// whether it exists.
		return new File[]{resultPPF,resultEQT};
	}
	
	/**
	 * Collects every item any model needs into one TreeSet, so items shared by several models are
	 * looked up once, then queries database versions until the set is empty or versions run out.
	 */
	public static Object[] checkOutParameters(MolecularModel[] models, AbstractForceFieldDatabase db, DatabaseEntry[] entry) throws Exception{
		assert(entry.length > 0);
		String type = entry[0].type;
		TreeSet<ForceFieldItem> items = new TreeSet();
		for(int i=0;i<models.length;i++){
			// Typing and atom counting come first, since the empty force field and charge items
			// are derived from the typed model.
			TypingStructure.singleton.assign(models[i]);
			models[i].countAtoms();
			
			ForceField ff1 = ForceFieldManager.getInstance().getEmptyForceField(type, models[i]);
			items.addAll(ff1);
			
			// Charge items of both the QATC and QBINC functions are added, so charges are looked
			// up together with the regular parameters.
			ForceFieldItem[] chargeItems = ForceFieldManager.getInstance().getFunction(ForceFieldManager.FF_QATC).getItems(ForceFieldManager.FF_QATC,models[i]);
			for(int j=0;j<chargeItems.length;j++)
				items.add(chargeItems[j]);
			
			chargeItems = ForceFieldManager.getInstance().getFunction(ForceFieldManager.FF_QBINC).getItems(ForceFieldManager.FF_QBINC,models[i]);
			for(int j=0;j<chargeItems.length;j++)
				items.add(chargeItems[j]);
			
		}
		ArrayList<EquivalenceTableEntry> eqtAll = new ArrayList<EquivalenceTableEntry>();
		ForceField ffAll = new ForceField(type);
		for(int i=0;i<entry.length&&!items.isEmpty();i++){
			int[]versions = db.listVersions(entry[i].id);
			// Versions are sorted ascending and j walks back from the end to the newest version
			// not above the requested one; e.g. versions {1,3,5} with version 4 stop at index 1,
			// so version 3 is tried, then 1. If every version is newer, j ends at -1 and nothing
			// is fetched.
			Arrays.sort(versions);
			int j=versions.length-1;
			for(;j>=0;j--)
				if(versions[j] <= entry[i].version)
					break;
			// Each call removes found items from items, so older versions are only asked for what
			// is still missing.
			for(;j>=0&&!items.isEmpty();j--){// all items are retrieved or versions list is traversed.
			  checkOutParameters(items, db,entry[i],versions[j], eqtAll, ffAll);
			}
		}
		
		TreeSet<ForceFieldItem> missings = new TreeSet();
		
		// One table built from the entries of every version consulted, so later charge assignment
		// and missing checks see all equivalences.
		EquivalenceTable eqt = new EquivalenceTable();
		eqt.addAll(eqtAll);
		for(int i=0;i<models.length;i++){
			ForceFieldManager.getInstance().assignCharge(models[i], ffAll, eqt);
			ArrayList<ForceFieldItem> missingI = ForceFieldManager.getInstance().getMissingEssentials(models[i], ffAll, eqt);
			// Still-missing essentials are stored as their equivalent items, matching how
			// parameters are keyed in ffAll.
			for(int j=0;j<missingI.size();j++)
				missings.add(eqt.getEqualItem(missingI.get(j)));
		}
		ffAll.fixAll();
		// The missing items are added after fixAll(), so they do not pass through it.
		ffAll.addAll(missings);
		return new Object[]{ffAll,eqtAll};
	}
	
	/**
	 * Retrieve the parameters of the given database version for the missing items.
	 * Found items are removed from missings; the parameters and equivalence table entries are added to ffAll and eqtAll.
	 * @throws IOException
	 */
	private static void checkOutParameters(TreeSet<ForceFieldItem> missings,
			 AbstractForceFieldDatabase db,
			DatabaseEntry entry, int version,
			ArrayList<EquivalenceTableEntry> eqtAll, ForceField ffAll) throws IOException {
		
		//// Collect the equivalence table entries for the atom types of the missing items.
		TreeSet<String> types = new TreeSet();
		// Gathers the atom type names of every still-missing item so the equivalence query covers
		// them all.
		Iterator<ForceFieldItem> missingIterator = missings.iterator();
		while(missingIterator.hasNext()){
			ForceFieldItem item = missingIterator.next();
			for(int j=0;j<item.atoms.length;j++)
				types.add(item.atoms[j]);
		}
		// Only this version's equivalence entries are used here, so mapping is consistent with the
		// parameters fetched from the same version.
		ArrayList<EquivalenceTableEntry> eqtEntries = db.getEquivalenceTable(entry.id, version, types.iterator());
		EquivalenceTable eqt = new EquivalenceTable();
		eqt.addAll(eqtEntries);
		
		// The database is queried with each missing item's equivalent, not the item itself.
		TreeSet<ForceFieldItem> required = new TreeSet();
		Iterator<ForceFieldItem> requiredIterator = missings.iterator();
		while(requiredIterator.hasNext()){
			ForceFieldItem item = requiredIterator.next();
			item = eqt.getEqualItem(item);
			required.add(item);
		}	
		
		ArrayList<ForceFieldItem> results = db.getForceField(entry.id,version,required.iterator());
		ArrayList<ForceFieldItem> retrieved = new ArrayList();
		// An original item counts as retrieved when its equivalent appears in the results (indexOf
		// uses equals), and it is the original that is removed from missings.
		Iterator<ForceFieldItem> retrievedIterator = missings.iterator();
		while(retrievedIterator.hasNext()){
			ForceFieldItem item = retrievedIterator.next();
			ForceFieldItem item2 = eqt.getEqualItem(item);
			if(results.indexOf(item2)!=-1) // found in the database
				retrieved.add(item);
		}
		
		missings.removeAll(retrieved);
		// Every fetched parameter and every equivalence entry of this version is kept, even where
		// an earlier version already supplied the same item.
		ffAll.addAll(results);
		eqtAll.addAll(eqtEntries);
	}
	
	
	/**
	 * Carries the collection of missing items alongside a fixed message.
	 */
	public static class MissingParameterError extends ErrorMessage{
		private Collection<ForceFieldItem> missings;
		public MissingParameterError(Collection<ForceFieldItem> missings){
			super("There are missing paramters!");
			this.missings = missings;
		}
		public Collection<ForceFieldItem> getMissingItems(){return missings;}	
	}

	/**
	 * Get all reference numbers from the tags of the items.
	 * @param items
	 * @return
	 */
	public static int[] collectReference(ForceField items) {
		// Tags are split on ':' and tokens starting with "Ref" are parsed; e.g. ":Ver2:Ref12:RefX"
		// gives 12, while "RefX" fails parsing and is skipped. The TreeSet removes duplicates and
		// keeps the numbers ascending.
		TreeSet<Integer> refs = new TreeSet();
		Iterator<ForceFieldItem> i = items.iterator();
		while(i.hasNext()){
			ForceFieldItem item = i.next();
			String[] tokens = item.tag.split(":");
			for(int j=0;j<tokens.length;j++){
				if(tokens[j].startsWith("Ref")){
					try{
						int k = Integer.parseInt(tokens[j].substring(3));
						refs.add(k);
					}catch(NumberFormatException error){}
				}
			}
		}
		int[] result = new int[refs.size()];
		Iterator<Integer> k = refs.iterator();
		for(int j=0;j<result.length;j++){
			result[j] = k.next();
		}
		return result;
		
	}
	
	///////////////////////////// compose FF
	public static File[] composeParameters(Hashtable<String,Object> data) throws Exception{
		File[] modelFiles = (File[])data.get("Models");
		MolecularModel[] models = new MolecularModel[modelFiles.length];
		for(int i=0;i<modelFiles.length;i++){
			models[i] = DFFMsdReader.singleton.read(modelFiles[i]);
			// Typing is done here because the composeParameters overload does not type the models
			// itself.
			TypingStructure.singleton.assign(models[i]);
		}
		AbstractForceFieldDatabase db = (AbstractForceFieldDatabase)data.get("Database");
		DatabaseEntry[] entries = (DatabaseEntry[])data.get("SelectedForceField");
		ForceField resultFF = composeParameters(models, db,entries);
		File resultPPF = (File)data.get("Result");
		// Composing writes no equivalence table, so any existing one at the derived path is
		// removed to keep it from being paired with the new .ppf.
		File eqtFile = EquivalenceTable.getFileNameFromPPF(resultPPF);
		if(eqtFile.isFile())
			eqtFile.delete();
		resultFF.write(resultPPF);
		// Model files fill the first slots and the .ppf takes the last index.
		File[] results = new File[models.length+1];
		results[modelFiles.length] = resultPPF;
		for(int i=0;i<models.length;i++){
			// Charges from the final force field are assigned before each model is written back
			// over its input file.
			ForceFieldManager.getInstance().assignCharge(models[i], resultFF);
			DFFMsdWriter.singleton.write(modelFiles[i], models[i]);
			results[i] = modelFiles[i];
		}
		try{
			int[] refs = collectReference(resultFF);
			String htmlText = db.collectReference(refs);
			
			File refFile = new File(resultPPF.getParentFile(), resultPPF.getName() + ".ref.html");
			Writer writer = new FileWriter(refFile);
			writer.write(htmlText);
			writer.close();
		}catch(Exception e){// Will not throw error
		}
		return results;
	}
	public static ForceField composeParameters(MolecularModel[] models, AbstractForceFieldDatabase db, DatabaseEntry[] entries) throws Exception{
		assert(entries.length > 0);
		String type = entries[0].type;
		// ffAll gathers items that composed successfully; missing holds those not yet resolved.
		TreeSet<ForceFieldItem> ffAll = new TreeSet();
		TreeSet<ForceFieldItem> missing = new TreeSet();
		
		for(int i=0;i<models.length;i++){
			missing.addAll(ForceFieldManager.getInstance().getEmptyForceField(type, models[i]));
			
			ForceFieldItem[] items = ForceFieldManager.getInstance().getFunction(ForceFieldManager.FF_QATC).getItems(ForceFieldManager.FF_QATC,models[i]);
			for(int j=0;j<items.length;j++)
				missing.add(items[j]);
			
			items = ForceFieldManager.getInstance().getFunction(ForceFieldManager.FF_QBINC).getItems(ForceFieldManager.FF_QBINC,models[i]);
			for(int j=0;j<items.length;j++)
				missing.add(items[j]);
		}
		
		for(int i=0;i<entries.length;i++){
			int[]versions = db.listVersions(entries[i].id);
			int j=0;
			// Nothing is sorted here, so this finds the newest allowed version only when
			// listVersions returns ascending order; e.g. {1,3,5} with version 4 breaks at index 2
			// and j-- leaves index 1, version 3.
			for(;j<versions.length;j++)
				if(versions[j] > entries[i].version)
					break;
			j--;
			for(;j>=0&&!missing.isEmpty();j--){
				// This equivalence table is built from the models rather than from atom type
				// names.
				EquivalenceTable eqt = db.getEquivalenceTable(entries[i].id, versions[j],models);
				TreeSet<ForceFieldItem> items = new TreeSet();
				Iterator<ForceFieldItem> missingIterator = missing.iterator();
				while(missingIterator.hasNext()){
					items.add(eqt.getEqualItem(missingIterator.next()));
				}
				ArrayList<ForceFieldItem> dbItems = db.getForceField(entries[i].id, versions[j], items.iterator());
				ForceField dbFF = new ForceField(type);
				dbFF.addAll(dbItems);
				Iterator<ForceFieldItem> dbIterator = missing.iterator();
				while(dbIterator.hasNext()){
					ForceFieldItem it = dbIterator.next();
					// An item is resolved when eqt.compose reports success against this version's
					// parameters; the item itself goes into ffAll.
					if(eqt.compose(it, dbFF)){
						ffAll.add(it);
					}
				}	
				// Resolved items leave the missing set, so older versions are only asked for the
				// rest.
				missing.removeAll(ffAll);
			}
		}
		
		ForceFieldType fftype = ForceFieldManager.getInstance().getType(type);
		ArrayList<ForceFieldItem> missingEssentials = new ArrayList();
		Iterator<ForceFieldItem> it = missing.iterator();
		while(it.hasNext()){
			ForceFieldItem item = it.next();
			if(fftype.isEssential(item))
				missingEssentials.add(item);
		}
		
		// Unresolved essential items after all entries and versions abort with
		// MissingForceFieldItem; no force field is returned.
		if(!missingEssentials.isEmpty())
			throw new MissingForceFieldItem(missingEssentials.toArray(new ForceFieldItem[0]));
		
		// Atom types are reset across the models and the composed items, and the returned items
		// form the result.
		ArrayList<ForceFieldItem> result = ForceFieldTools.resetAtomTypes(models, ffAll);
		//// Add missing parameters
		ForceField resultFF = new ForceField(type);
		resultFF.addAll(result);
		// Strips version tokens, Ref0 and empty tokens from every tag before it is written.
		removeUselessTag(resultFF);

		for(int i=0;i<models.length;i++){
			ForceFieldManager.getInstance().assignCharge(models[i], resultFF);
			// QBINC charge items still absent after charge assignment are added directly.
			ForceFieldItem[] missI = ForceFieldManager.getInstance().getMissingItems(models[i], resultFF, ForceFieldManager.FF_QBINC);
			for(int j=0;j<missI.length;j++)
				resultFF.add(missI[j]);
			
			ArrayList<ForceFieldItem> missEI = ForceFieldManager.getInstance().getMissingEssentials(models[i], resultFF);
			Iterator<ForceFieldItem> missEIIterator = missEI.iterator();
			while(missEIIterator.hasNext()){
				ForceFieldItem item = missEIIterator.next();
				item.tag = MISSING_TAG;
			}
			// missingEssentials is known to be empty here, so it is reused to collect the newly
			// tagged items from each model.
			missingEssentials.addAll(missEI);
		}
		// Tagged items are added only after the loop, so they are not in resultFF while later
		// models are checked.
		resultFF.addAll(missingEssentials);
		return resultFF;
	}
	
	
	/**
	 * Returns the composed ForceField, the reference HTML and the typed models at indexes 0, 1 and
	 * 2.
	 */
	public static Object[] composeParametersToFF(Hashtable<String,Object> data) throws Exception{
		File[] modelFiles = (File[])data.get("Models");
		MolecularModel[] models = new MolecularModel[modelFiles.length];
		for(int i=0;i<modelFiles.length;i++){
			models[i] = DFFMsdReader.singleton.read(modelFiles[i]);
			TypingStructure.singleton.assign(models[i]);
		}
		AbstractForceFieldDatabase db = (AbstractForceFieldDatabase)data.get("Database");
		DatabaseEntry[] entries = (DatabaseEntry[])data.get("SelectedForceField");
		ForceField resultFF = composeParameters(models, db,entries);
		
		// Unlike composeParameters(data), nothing is written to disk here, and reference errors
		// propagate to the caller. The typed and charged models come back as the third result.
		int[] refs = collectReference(resultFF);
		String htmlText = db.collectReference(refs);
			

		Object[] results = new Object[3];
		results[0] = resultFF;
		results[1] = htmlText;
		results[2] = models;
		return results;
	}
	/**
	 * Return the file listing the missing essential items. If all items are found, return null.
	 * @param data
	 * @return
	 * @throws Exception
	 */
	
	public static File getMissingParameters(Hashtable<String,Object> data) throws Exception{
		File[] modelFiles = (File[])data.get("Models");
		MolecularModel[] models = new MolecularModel[modelFiles.length];
		for(int i=0;i<modelFiles.length;i++){
			models[i] = DFFMsdReader.singleton.read(modelFiles[i]);
			TypingStructure.singleton.assign(models[i]);
		}
		AbstractForceFieldDatabase db = (AbstractForceFieldDatabase)data.get("Database");
		DatabaseEntry[] entries = (DatabaseEntry[])data.get("SelectedForceField");
		
		assert(entries.length>0);
		String type = entries[0].type;
		TreeSet<ForceFieldItem> ffAll = new TreeSet();
		TreeSet<ForceFieldItem> missing = new TreeSet();
		
		for(int i=0;i<models.length;i++){
			missing.addAll(ForceFieldManager.getInstance().getEmptyForceField(type, models[i]));
			
			ForceFieldItem[] items = ForceFieldManager.getInstance().getFunction(ForceFieldManager.FF_QATC).getItems(ForceFieldManager.FF_QATC,models[i]);
			for(int j=0;j<items.length;j++)
				missing.add(items[j]);
			
			items = ForceFieldManager.getInstance().getFunction(ForceFieldManager.FF_QBINC).getItems(ForceFieldManager.FF_QBINC,models[i]);
			for(int j=0;j<items.length;j++)
				missing.add(items[j]);
		}
		
		for(int i=0;i<entries.length;i++){
			// Unlike composeParameters, each entry is looked up once through the version-less
			// getEquivalenceTable and getForceField calls, with no walk over versions.
			EquivalenceTable eqt = db.getEquivalenceTable(entries[i].id, models);
			TreeSet<ForceFieldItem> items = new TreeSet();
			Iterator<ForceFieldItem> missingIterator = missing.iterator();
			while(missingIterator.hasNext()){
				items.add(eqt.getEqualItem(missingIterator.next()));
			}
			
			ArrayList<ForceFieldItem> dbItems = db.getForceField(entries[i].id,items.iterator());
			ForceField dbFF = new ForceField(type);
			dbFF.addAll(dbItems);
			Iterator<ForceFieldItem> dbIterator = missing.iterator();
			while(dbIterator.hasNext()){
				ForceFieldItem it = dbIterator.next();
				if(eqt.compose(it, dbFF)){
					ffAll.add(it);
				}
			}	
			missing.removeAll(ffAll);
		}
		
		ForceField resultFF = new ForceField(type);
		ForceFieldType fftype = resultFF.getType();
		Iterator<ForceFieldItem> it = missing.iterator();
		while(it.hasNext()){
			ForceFieldItem item = it.next();
			if(fftype.isEssential(item)){
				// The tag is set on the item object held in the missing set.
				item.tag = MISSING_TAG;
				resultFF.add(item);
			}
		}
		// Null means no essential item is missing, and the result file is then not written.
		if(resultFF.isEmpty())
			return null;
		
		File resultPPF = (File)data.get("Result");
		resultFF.write(resultPPF);
		return resultPPF;
	}
	
	/**
	 * Builds "name1+name2@" followed by the database's text; e.g. entries A and B give "A+B@" plus
	 * database.toString(). Any exception, including an empty selection, yields "".
	 */
	private String formatDB(){
		try{
			Hashtable<String,Object> result = dbMan.collect();
			DatabaseEntry[] entries = (DatabaseEntry[]) result.get("SelectedForceField");
			String s = "";
			for(int i=0;i<entries.length-1;i++)
				s += entries[i].name + "+";
			s += entries[entries.length-1].name + "@";
			s += result.get("Database").toString();
			return s;
		}catch(Exception error){
			return "";
		}
	}

	private static void removeUselessTag(ForceField ff){
		Iterator<ForceFieldItem> i = ff.iterator();
		while(i.hasNext()){
			ForceFieldItem item = i.next();
			item.tag = removeUselessTag(item.tag);
		}
	}
	/**
	 * Tokens are trimmed and version tokens, "Ref0" and empty ones dropped; e.g. " Ver3 : Ref0
	 * :Ref7" gives ":Ref7". The result starts with ':' when anything is kept and is empty
	 * otherwise.
	 */
	private static String removeUselessTag(String tag){
		String[] tokens  = tag.split(":");
		String result = "";
		for(int i=0;i<tokens.length;i++){
			tokens[i] = tokens[i].trim();
			if(tokens[i].startsWith("Ver") || tokens[i].equals("Ref0") || tokens[i].isEmpty())
			   continue;
			result += ":" + tokens[i];
		}
		return result;
	}

	/**
	 * Shows the panel in a collect dialog and runs checkOutParameters on the returned data; null
	 * data skips the run.
	 */
	public static void main(String[] args) {
		JPanel panel = new CheckOutParameterPanel();
		try {
			Hashtable<String, Object> data = OKCancelPanel.showCollectDialog(
					panel, null, "Check out Parameters");
			if (data != null)
				checkOutParameters(data);
		} catch (Exception e1) {
			ShowMessage.error(e1);
		}

	}

}
