/*
 * Keeps parallel lists of file filters and molecule readers or writers, and uses them to show a
 * Swing open dialog and load the chosen files into MolecularModel objects. One lazily created
 * instance registers the msd format for reading and writing and the mol format for reading only,
 * with the msd filter first so it is the dialog's default. The loaders map the filter picked in
 * the dialog to a reader by its list position. When the dialog's own accept-all filter is picked
 * instead, each file is offered to the registered filters in order, and the first one that accepts
 * it decides the reader.
 */
package mol.io;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import mol.MolecularModel;

import mol3d.Options;

import tool.ErrorMessage;
import tool.SimpleFileFilter;

public class MolFileManager {

	private MolFileManager() {

		// One filter object is shared by the msd reader and writer entries, and each list keeps
		// its own position for it.
		FileFilter filter = new SimpleFileFilter("msd",
				"Model structure data (*.msd)");
		addFilter(filter, DFFMsdReader.singleton);
		addFilter(filter, DFFMsdWriter.singleton);

		filter = new SimpleFileFilter("mol", "MDL data file (*.mol)");
		addFilter(filter, MDLMolReader.singleton);
	}

	/**
	 * Builds the instance on the first call; later calls return that same object, including any
	 * filters added to it since.
	 */
	public static MolFileManager getInstance() {
		if (instance == null) {
			instance = new MolFileManager();
		}
		return instance;
	}

	/**
	 * The filter and its reader are appended together, so readerFilters.get(i) always pairs with
	 * readers.get(i), and later additions come after the built-in formats.
	 */
	public void addFilter(FileFilter filter, MoleculeReader reader) {
		readerFilters.add(filter);
		readers.add(reader);
	}

	public void addFilter(FileFilter filter, MoleculeWriter writer) {
		writerFilters.add(filter);
		writers.add(writer);
	}

	/**
	 * Starts in the directory stored by Options, with no parent component.
	 */
	public MolecularModel loadAMolecule() throws ErrorMessage, IOException {
		return loadAMolecule(new File(Options.getOpenDirectory()), null);
	}

	public MolecularModel loadAMolecule(File startFolder) throws ErrorMessage,
			IOException {
		return loadAMolecule(startFolder, null);
	}

	public MolecularModel loadAMolecule(Component comp) throws ErrorMessage,
			IOException {
		return loadAMolecule(new File(Options.getOpenDirectory()), comp);
	}

	public MolecularModel loadAMolecule(File startFolder, Component comp)
			throws ErrorMessage, IOException {
		JFileChooser chooser = new JFileChooser(startFolder);

		for (int i = 0; i < readerFilters.size(); i++) {
			chooser.addChoosableFileFilter(readerFilters.get(i));
		}
		// Makes the first registered filter (msd) the default; this needs at least one reader
		// filter, which the constructor guarantees.
		chooser.setFileFilter(readerFilters.get(0));

		// Blocks until the user closes the dialog; comp only places it and may be null.
		int state = chooser.showOpenDialog(comp);
		if (state == JFileChooser.APPROVE_OPTION) {
			File f = chooser.getSelectedFile();

			FileFilter filter = chooser.getFileFilter();
			// indexOf finds only registered filters, so the dialog's accept-all filter gives -1
			// and falls through to the per-filter accept test.
			int index = readerFilters.indexOf(filter);
			if (index == -1) {
				// not find suitable reader
				// try again
				for (int i = 0; i < readerFilters.size(); i++) {
					filter = readerFilters.get(i);
					if (filter.accept(f)) {
						index = i;
						break;
					}
				}
			}

			// Reached when neither the chosen filter nor any registered one accepts the file.
			if (index == -1)
				throw new ErrorMessage("File Format of <" + f
						+ "> is un-recognizable!");

			MoleculeReader reader = readers.get(index);

			// set open directory
			Options.setOpenDirectory(f.getParent());

			// The directory was already saved, so it stays remembered even if the reader then
			// throws.
			return reader.read(f);
		} else {
			// Cancel or closing the dialog returns null rather than throwing, so callers must test
			// for it.
			return null;
		}
	}

	public MolecularModel[] loadSomeMolecules() throws ErrorMessage,
			IOException {
		// The multi-file dialog starts in the save directory, not the open directory, and it does
		// not store the folder afterwards.
		return loadSomeMolecules(new File(Options.getSaveDirectory()), null);
	}

	public MolecularModel[] loadSomeMolecules(File startFolder)
			throws ErrorMessage, IOException {
		return loadSomeMolecules(startFolder, null);
	}

	public MolecularModel[] loadSomeMolecules(Component comp)
			throws ErrorMessage, IOException {
		return loadSomeMolecules(new File(Options.getSaveDirectory()), comp);
	}

	public MolecularModel[] loadSomeMolecules(File startFolder, Component comp)
			throws ErrorMessage, IOException {
		JFileChooser chooser = new JFileChooser(startFolder);

		for (int i = 0; i < readerFilters.size(); i++) {
			chooser.addChoosableFileFilter(readerFilters.get(i));
		}
		chooser.setFileFilter(readerFilters.get(0));
		chooser.setMultiSelectionEnabled(true);

		int state = chooser.showOpenDialog(comp);
		if (state == JFileChooser.APPROVE_OPTION) {
			File f[] = chooser.getSelectedFiles();

			FileFilter filter = chooser.getFileFilter();
			// With the accept-all filter this is -1, and each file is matched on its own, so one
			// selection can mix msd and mol files.
			int index = readerFilters.indexOf(filter);

			MolecularModel result[] = new MolecularModel[f.length];
			for (int i = 0; i < f.length; i++) {

				// Copied for each file so that a match found for one file does not become the
				// reader for the next.
				int currentIndex = index;
				if (currentIndex == -1) {
					// not find suitable reader
					// try again
					for (int j = 0; j < readerFilters.size(); j++) {
						filter = readerFilters.get(j);
						if (filter.accept(f[i])) {
							currentIndex = j;
							break;
						}
					}
				}

				// One unrecognised file aborts the whole call, and the models already read are not
				// returned.
				if (currentIndex == -1)
					throw new ErrorMessage("File Format of <" + f[i]
							+ "> is un-recognizable!");

				MoleculeReader reader = readers.get(currentIndex);

				// result keeps the order of the dialog's selection.
				result[i] = reader.read(f[i]);
			}
			return result;
		} else
			return null;
	}

	private ArrayList<FileFilter> readerFilters = new ArrayList<FileFilter>();
	private ArrayList<MoleculeReader> readers = new ArrayList<MoleculeReader>();
	private ArrayList<FileFilter> writerFilters = new ArrayList<FileFilter>();
	private ArrayList<MoleculeWriter> writers = new ArrayList<MoleculeWriter>();

	private static MolFileManager instance = null;
};
