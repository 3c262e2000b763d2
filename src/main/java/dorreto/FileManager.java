/*
 * Wraps JFileChooser for opening, selecting, creating and saving files, and maps file extensions
 * or filter descriptions to integer format codes. A caller first fills the filter list with
 * setFileFilters or addFilters, then calls one of the dialog methods. Each dialog method builds a
 * fresh chooser from that list and makes the first filter the default. On approval it stores the
 * chooser's directory through Options, so the next dialog starts there. getNewFile and getSaveFile
 * also record a root name that an inner listener reuses to rename the suggested file when the user
 * switches filters, while the static helpers classify a file by extension without any dialog.
 */
package dorreto;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import mol3d.Options;

import tool.SimpleFileFilter;

public class FileManager {
	//File Type
	protected static final int UNKNOWN = 0;
	protected static final int MODEL = 1;		//Model
	protected static final int QUANTUM = 2;		//Quantum Calculation
	protected static final int FORCEFIELD = 3;
	protected static final int SAVETYPES = 4;	//For SaveAs
	protected static final int DFT = 5;
	protected static final int DFO = 6;
	protected static final int DFI = 7;
	protected static final int PPF = 8;
	protected static final int DB = 10;
	protected static final int DBDataFile = 11;
	protected static final int MSDOnly = 12;
	protected static final int SPF = 13;
	
	//Format Type
	protected static final int UNK_FORMAT = 0;
	protected static final int MSD_FORMAT = 1;
	protected static final int BDF_FORMAT = 2;
	protected static final int GAU_FORMAT = 3;
	protected static final int GAM_FORMAT = 4;
	protected static final int MDL_FORMAT = 5;
	protected static final int CAR_FORMAT = 6;
	protected static final int MSI_FORMAT = 7;
	protected static final int XTL_FORMAT = 8;
	protected static final int PDB_FORMAT = 9;
	protected static final int DFT_FORMAT = 10;
	protected static final int DFO_FORMAT = 11;
	protected static final int DFI_FORMAT = 12;
	protected static final int PPF_FORMAT = 13;
	protected static final int QMD_FORMAT = 14;
	protected static final int DB_FORMAT = 15;
	protected static final int SPF_FORMAT = 16;	//standard force field
	protected static final int MOL2_FORMAT = 17;//Accerly mol2
	
	//----File Name Filter ----
	private static final String[] dft = {"dft"};
	private static final String d_dft = "Fit Result File (*.dft)";
	private static final String[] dfi = {"dfi"};
	private static final String d_dfi = "Job Input File (*.dfi)";
	private static final String[] dfo = {"dfo"};
	private static final String d_dfo = "Job Output File (*.dfo)";	
	private static final String[] ppf = {"ppf"};
	private static final String d_ppf = "Force Field File (*.ppf)";	
	private static final String[] msd = {"msd"};
	private static final String d_msd = "Model structure data (*.msd)";
	private static final String[] bdf = {"bdf"};
	private static final String d_bdf = "Baseline data file (*.bdf)";
	private static final String[] qmd = {"qmd"};
	private static final String d_qmd = "Quantum data(*.qmd)";
				
	private static final String[] car = {"car", "cor"};
	private static final String d_car = "Cartessian coordinate (*.car, *.cor)";

	private static final String[] mdl = {"mol"};
	private static final String d_mdl = "MDL data file (*.mol)";

	private static final String[] msi = {"msi"};
	private static final String d_msi = "MSI data file (*.msi)";

	private static final String[] xtl = {"xtl"};
	private static final String d_xtl = "Crystal data file (*.xtl)";

	private static final String[] pdb = {"pdb"};
	private static final String d_pdb = "PDB data file (*.pdb)";
	
	private static final String[] gau = {"log", "out", "gauout"};
	private static final String d_gau = "Gaussian output (*.log, *.out, *.gauout)";

	private static final String[] gam = {"gms", "gmo", "gmsout"};
	private static final String d_gam = "GAMESS output (*.gms, *.gmsout)";

	private static final String[] db = {"idx", "db1"};
	private static final String d_db = "DFF2006 Database(*.idx, *.db1)";
	
	private static final String[] txt = {"txt"};
	private static final String d_txt = "Text Files(*.txt)";
	
	private static final String[] spf = {"spf"};//standard potential force file
	private static final String d_spf = "structure and potential force(*.spf)";
	
	private static final String[] mol2 = {"mol2"};
	private static final String d_mol2 = "Accerly Mol2 File(*.mol2)";

	/**
	 * Filters kept in insertion order; index 0 becomes the default filter in every dialog. The
	 * list only grows, so calling setFileFilters twice adds each filter again.
	 */
	private Vector fileFilterList = new Vector(10);
	/**
	 * Scratch holder reassigned by every dialog method while it fills the chooser; getNewFile and
	 * getSaveFile leave it on the first filter.
	 */
	private SimpleFileFilter f;
	public  FileManager(JFrame f) {
		this.frame = f;
	}
	/**
	 * With this constructor frame stays null, so every dialog opens without a parent frame.
	 */
	public  FileManager(JDialog dialog) {
	}

	private JFrame frame;
	/**
	 * Replaced on each dialog call; getSaveFileType reads the filter from the last chooser, so a
	 * dialog must have been shown before it is called.
	 */
	private JFileChooser fileChooser;// Used save model to other files
	/**
	 * Base name that the listener joins with a filter's first extension; set by getNewFile and
	 * getSaveFile.
	 */
	private String rootName = "";	//Used to suggest file name	

	public void addFilters(String[] extensions, String description) {
		SimpleFileFilter f = new SimpleFileFilter(extensions, description);
		fileFilterList.addElement(f);
	}

	/**
	 * Appends the filter group for the type, and the first filter added becomes the dialog
	 * default, so MODEL opens on msd and QUANTUM on Gaussian output.
	 */
	public void setFileFilters(int type){
		switch (type) {
			case FileManager.MODEL:
				addFilters(msd, d_msd);
				addFilters(mdl, d_mdl);
				addFilters(car, d_car);
				addFilters(pdb, d_pdb);
				addFilters(mol2,d_mol2);
				break;
			case FileManager.QUANTUM:
				addFilters(gau, d_gau);	
				addFilters(gam, d_gam);	
				addFilters(bdf, d_bdf);
				addFilters(qmd, d_qmd);
				break;
			case FileManager.MSDOnly:
				addFilters(msd, d_msd);
				break;
			case FileManager.SAVETYPES:
				addFilters(msd, d_msd);
				addFilters(pdb, d_pdb);
				break;
			case FileManager.DFT:
				addFilters(dft, d_dft);
				break;
			case FileManager.DFI:
				addFilters(dfi, d_dfi);
				break;
			case FileManager.DFO:
				addFilters(dfo, d_dfo);
				break;
			case FileManager.PPF:
				addFilters(ppf, d_ppf);
				break;	
			case FileManager.DB:
				addFilters(db, d_db);
				break;	
			case FileManager.DBDataFile:
				addFilters(msd, d_msd);
				addFilters(qmd, d_qmd);
				addFilters(gau, d_gau);	
				addFilters(gam, d_gam);	
				addFilters(ppf, d_ppf);
				addFilters(dft ,d_dft);
				addFilters(txt ,d_txt);
				break;
			case FileManager.SPF:
				addFilters(spf,d_spf);
				break;
		}
	}
	public static String getCurrentDir() {
		return Options.getOpenDirectory();
	}
	/**
	 * @param dirPath Directory Path
	 */
	public static void setCurrentDir(String dirPath){
		Options.setOpenDirectory(dirPath);
	}
	/*Open File Dialog*/
	public File[] getOpenFiles() {
		return this.getOpenFiles(new File(Options.getOpenDirectory()));
	}

	/**
	 * Returns every selected file on approval, or null on cancel or error; the directory is saved
	 * only on approval.
	 */
	public File[] getOpenFiles(File folder) {

		File[] files = null;
		fileChooser = new JFileChooser(folder);
		fileChooser.setMultiSelectionEnabled(true);

		for (int i = 0; i < fileFilterList.size(); i++) {
			f = (SimpleFileFilter) fileFilterList.elementAt(i);
			fileChooser.addChoosableFileFilter(f);
		}
		// Guards elementAt(0) against an empty list, in which case the chooser shows only its own
		// All Files filter.
		if (fileFilterList.size() != 0)
			this.fileChooser.setFileFilter((SimpleFileFilter) fileFilterList
					.elementAt(0));

		int returnVal = fileChooser.showOpenDialog(frame);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			files = this.fileChooser.getSelectedFiles();
			Options.setOpenDirectory(this.fileChooser.getCurrentDirectory().getAbsolutePath());
		} else {
			files = null;
		}
		return files;
	}

	public File getOpenFile() {
		return this.getOpenFile(new File(Options.getOpenDirectory()));
	}
	public File getOpenFile(File folder) {
		File file =null;
		this.fileChooser = new JFileChooser(folder);
		fileChooser.setMultiSelectionEnabled(false);
		for (int i = 0; i < fileFilterList.size(); i++) {
			f = (SimpleFileFilter) fileFilterList.elementAt(i);
			fileChooser.addChoosableFileFilter(f);
		}
		if (fileFilterList.size() != 0)
			this.fileChooser.setFileFilter((SimpleFileFilter) fileFilterList.elementAt(0));

		int returnVal = fileChooser.showOpenDialog(frame);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			file = this.fileChooser.getSelectedFile();
			Options.setOpenDirectory(this.fileChooser.getCurrentDirectory().getAbsolutePath());
		} else if (returnVal == JFileChooser.CANCEL_OPTION){
			file = null;
		}
		return file;
	}
	
	/*Select a single file through a "Select" dialog*/
	public File getSelectedFile() {
		File file = null;
		this.fileChooser = new JFileChooser(new File(Options.getOpenDirectory()));
		fileChooser.setMultiSelectionEnabled(false);
		for (int i = 0; i < fileFilterList.size(); i++) {
			f = (SimpleFileFilter) fileFilterList.elementAt(i);
			fileChooser.addChoosableFileFilter(f);
		}
		if (fileFilterList.size() != 0)
			this.fileChooser.setFileFilter((SimpleFileFilter) fileFilterList.elementAt(0));
		//Show Dialog
		int returnVal = fileChooser.showDialog(this.frame, "Select");
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			file = this.fileChooser.getSelectedFile();
			Options.setOpenDirectory(this.fileChooser.getCurrentDirectory().getAbsolutePath());	
		} else {
			file = null;
		}
		return file;
	}
	
	/**
	 * Used to create an new file
	 * @return File
	 */
	public File getNewFile(String fname,String command) {
		// Unlike the open methods this needs at least one filter, since elementAt(0) below is
		// unguarded. With fname "benzene" and msd first, the suggested name is "benzene.msd".
		rootName = fname;
		File file = null;
		this.fileChooser = new JFileChooser(new File(Options.getOpenDirectory()));
		for (int i = 0; i < fileFilterList.size(); i++) {
			f = (SimpleFileFilter) fileFilterList.elementAt(i);
			fileChooser.addChoosableFileFilter(f);
		}
		this.f = (SimpleFileFilter) fileFilterList.elementAt(0);
		this.fileChooser.setFileFilter(f);
		String[] ext = f.getExtensions();
		String fName = fname + "." + ext[0];
		this.fileChooser.setSelectedFile(new File(fName));

		// Lets a filter switch rename the suggestion to rootName plus that filter's extension.
		this.fileChooser.addPropertyChangeListener(
			new FileChooserPropertyChangeListener());
		int returnVal = fileChooser.showDialog(this.frame,command);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			file = this.fileChooser.getSelectedFile();
			// Appends the selected filter's extension, or the first filter's under All Files, only
			// when the name has no dot. "v1.2" is kept as typed.
			if (file.getName().indexOf(".") < 0){
				if (fileChooser.getFileFilter() instanceof SimpleFileFilter)
					ext = ((SimpleFileFilter) fileChooser.getFileFilter()).getExtensions();
				String str = file.getPath() + "." + ext[0];
				file = new File(str);	
			}
			Options.setOpenDirectory(this.fileChooser.getCurrentDirectory().getAbsolutePath());	 
		}
		// A cancelled dialog leaves file null and skips the prompt; answering No returns null, any
		// other answer returns the file so the caller overwrites it.
		if (file != null && file.exists()) {
			int opt = JOptionPane.showConfirmDialog(null,
				"File exists! Replace it?",
				"Create New Project",
				JOptionPane.YES_NO_OPTION);
			if (opt == JOptionPane.NO_OPTION) {
				return null;
			}
		}
		return file;
	}
	public File getSaveFile(String modelName) {
		// Same naming and extension rules as getNewFile, shown as a Save dialog with no overwrite
		// prompt; it also needs a non-empty filter list.
		rootName = modelName;

		File file = null;
		this.fileChooser = new JFileChooser(new File(Options.getOpenDirectory()));
		for (int i = 0; i < fileFilterList.size(); i++) {
			f = (SimpleFileFilter) fileFilterList.elementAt(i);
			fileChooser.addChoosableFileFilter(f);
		}
		this.f = (SimpleFileFilter) fileFilterList.elementAt(0);
		this.fileChooser.setFileFilter(f);

		String[] ext = f.getExtensions();
		String fName = rootName + "." + ext[0];
		this.fileChooser.setSelectedFile(new File(fName));

		//add listener to modify default file name when the file filter is changed
		this.fileChooser.addPropertyChangeListener(
			new FileChooserPropertyChangeListener());

		int returnVal = fileChooser.showSaveDialog(frame);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			file = this.fileChooser.getSelectedFile();
			// Under an msd filter "water" becomes "water.msd", while "water.txt" is kept.
			if (file.getName().indexOf(".") < 0){
				if (fileChooser.getFileFilter() instanceof SimpleFileFilter)
					ext = ((SimpleFileFilter) fileChooser.getFileFilter()).getExtensions();
				String str = file.getPath() + "." + ext[0];
				file = new File(str);	
			}			
			Options.setOpenDirectory(this.fileChooser.getCurrentDirectory().getAbsolutePath());
		} else {
			file = null;
		}
		return file;

	}

	//add listener to modify default file name when the file filter is changed
	class FileChooserPropertyChangeListener implements PropertyChangeListener {
		public void propertyChange(PropertyChangeEvent e) {
			String p = e.getPropertyName();
			// Only filter switches act here: the typed name is replaced, so "water" under msd
			// becomes "water.pdb" after choosing pdb. Switching to All Files leaves the name
			// unchanged.
			if (p.equals("fileFilterChanged")) {
				if (!(fileChooser.getFileFilter() instanceof SimpleFileFilter))
					return;
				String[] ext = ((SimpleFileFilter) fileChooser.getFileFilter()).getExtensions();
				if (ext == null)
					return;
				String fName = rootName + "." + ext[0];
				fileChooser.setSelectedFile(new File(fName));
			}
		}
	}

	protected int getSaveFileType() {
		// Maps the current filter by its description; filters without a branch here, such as qmd
		// or mol2, give UNK_FORMAT.
		String description = this.fileChooser.getFileFilter().getDescription();
		if (description.equals(d_msd)) {
			return (MSD_FORMAT);
		} else if (
			description.equals(d_bdf)) {
			return (BDF_FORMAT);
		} else if (description.equals(d_mdl)) {
			return (MDL_FORMAT);
		} else if (description.equals(d_car)) {
			return (CAR_FORMAT);
		} else if (description.equals(d_msi)) {
			return (MSI_FORMAT);
		} else if (description.equals(d_xtl)) {
			return (XTL_FORMAT);
		} else if (description.equals(d_pdb)) {
			return (PDB_FORMAT);
		} else {
			return (UNK_FORMAT);
		}
	}

	public static String getExtension(File file) {
		// Takes the text after the last dot, so "a.tar.gz" gives "gz"; a name with no dot gives
		// null.
		String fname = file.getName();
		int off = fname.lastIndexOf('.');
		if (off == -1) {
			return null;
		}
		return fname.substring(off + 1);
	}

	public static boolean findExtension(String ext, String[] list) {
		for (int i = 0; i < list.length; i++) {
			// Only ext is lowercased, so "MSD" matches {"msd"}, while list entries must already be
			// lowercase; ext must not be null.
			if (ext.toLowerCase().equals(list[i])) {
				return true;
			}
		}
		return false;
	}

	public static int getOpenFileType(File file) {
		// The extension arrays share no entries and matching is exact, so test order does not
		// change the result and "x.mol2" maps to MOL2_FORMAT, not MDL_FORMAT.
		String ext = getExtension(file);
		if (ext == null) {
			return UNK_FORMAT;
		}

		if (findExtension(ext, msd)) {
			return MSD_FORMAT;
		} else if (findExtension(ext, bdf)) {
			return BDF_FORMAT;
		} else if (findExtension(ext, qmd)) {
			return QMD_FORMAT;
		} else if (findExtension(ext, gau)) {
			return GAU_FORMAT;
		} else if (findExtension(ext, gam)) {
			return GAM_FORMAT;
		} else if (findExtension(ext, mdl)) {
			return MDL_FORMAT;
		} else if (findExtension(ext, car)) {
			return CAR_FORMAT;
		} else if (findExtension(ext, pdb)) {
			return PDB_FORMAT;
		} else if (findExtension(ext, dfi)) {
			return DFI_FORMAT;
		} else if(findExtension(ext,dfo)){
			return DFO_FORMAT;
		} else if (findExtension(ext, dft)) {
			return DFT_FORMAT;
		} else if (findExtension(ext, ppf)){
			return PPF_FORMAT;
		} else if (findExtension(ext, spf)){
			return SPF_FORMAT;
		} else if (findExtension(ext, mol2)){
			return MOL2_FORMAT;
		} else {
			return UNK_FORMAT;
		}
	}
}
