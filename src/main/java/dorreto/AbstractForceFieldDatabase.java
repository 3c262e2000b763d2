/*
 * Abstract base for force-field databases, with a static factory that picks a local .dffdb file, a
 * .ppf file or a web database from one string. Subclasses supply the core lookups: items and
 * equivalence entries by iterator, entries, listings, versions and uploads. The base class builds
 * on those lookups. It gathers atom types from molecules or items, maps items through an
 * EquivalenceTable, and wraps the items a subclass returns in a ForceField named by the entry's
 * type string. Overloads without a version argument pass Integer.MAX_VALUE.
 */
package dorreto;

import ff.EquivalenceTable;
import ff.EquivalenceTableEntry;
import ff.ForceField;
import ff.ForceFieldItem;
import ff.ForceFieldManager;
import ff.TypingStructure;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeSet;

import mol.MolecularInterface;

import tool.ErrorMessage;
import tool.StringTool;

public abstract class AbstractForceFieldDatabase {

	public ArrayList<ForceFieldItem> getForceField(int id,
			Iterator<ForceFieldItem> missingItems) throws IOException,
			ErrorMessage {
		// The id argument is passed on as the type of the versioned overload.
		return getForceField(id, Integer.MAX_VALUE, missingItems);
	}

	/**
	 * Open a local database file (.dffdb or .ppf) if one exists, otherwise
	 * treat the string as the address of a web database
	 */
	static public AbstractForceFieldDatabase create(String db)
			throws IOException, ErrorMessage {
		// The local branches apply only to an existing regular file with extension dffdb or ppf;
		// any other file or path falls through to the web branch.
		File dbFile = new File(db);
		if (dbFile.isFile() == true) {
			if (StringTool.getExtName(dbFile).equals("dffdb")) {
				return new LocalForceFieldDatabase(dbFile);
			} else if (StringTool.getExtName(dbFile).equals("ppf")) {
				return new PPFFileDatabase(dbFile);
			}
		}
		if (!db.startsWith("http://") && !db.startsWith("https://")) {
			db = "http://" + db;
		}
		// A string that still cannot form a URL throws MalformedURLException, which is an
		// IOException.
		return new WebForceFieldDatabase(new URL(db));
	}

	/** Collect the references of the given entries */
	abstract public String collectReference(int[] ids) throws IOException,
			ErrorMessage;

	/** Upload a reference file to a forcefield database */
	abstract public int uploadReference(File srcFile) throws IOException,
			ErrorMessage;

	/**
	 * upload request items
	 */
	abstract public int uploadForceField(int parent, int type, int version,
			String submitter, Collection<EquivalenceTableEntry> missedAtoms,
			Collection<ForceFieldItem> missedItems, String ref)
			throws IOException, ErrorMessage;

	public ArrayList<EquivalenceTableEntry> getEquivalenceTableForItems(
			int type, int version, Iterator<ForceFieldItem> ffItems)
			throws IOException, ErrorMessage {
		// The TreeSet merges atom types shared between items and sorts them, so each type is
		// requested once.
		TreeSet<String> memoryAtomTypes = new TreeSet<String>();
		while (ffItems.hasNext()) {
			ForceFieldItem item = ffItems.next();
			for (int i = 0; i < item.atoms.length; i++) {
				memoryAtomTypes.add(item.atoms[i]);
			}
		}
		return getEquivalenceTable(type,
				version, memoryAtomTypes.iterator());
	}

	abstract public DatabaseEntry getEntry(int type) throws IOException,
			ErrorMessage;

	/**
	 * @param keyword
	 *            the substring in the type string, null show that all types
	 *            should be listed
	 * @return List of forcefields that come from this database
	 * */
	abstract public ArrayList<DatabaseEntry> listForceFields(String keyword)
			throws IOException, ErrorMessage;

	/**
	 * Core item lookup that every ForceField-building overload below ends in.
	 */
	abstract public ArrayList<ForceFieldItem> getForceField(int type,
			int version, Iterator<ForceFieldItem> entries) throws IOException,
			ErrorMessage;

	public EquivalenceTable getEquivalenceTable(int type,
			MolecularInterface[] mis) throws ErrorMessage, IOException {
		return getEquivalenceTable(type, Integer.MAX_VALUE, mis);
	}

	public EquivalenceTable getEquivalenceTable(int type, int version,
			MolecularInterface[] mis) throws ErrorMessage, IOException {
		TreeSet<String> allAtomTypes = new TreeSet<String>();
		for (int i = 0; i < mis.length; i++) {
			// Typing runs on each molecule before its atoms' type fields are read, so the
			// collected set reflects that assignment.
			TypingStructure.singleton.assign(mis[i]);
			for (int j = 0; j < mis[i].countAtoms(); j++) {
				allAtomTypes.add(mis[i].getAtom(j).type);
			}
		}
		// Only the distinct atom types across all molecules reach the subclass, in sorted order.
		ArrayList<EquivalenceTableEntry> eqtEntries = getEquivalenceTable(type,
				version, allAtomTypes.iterator());
		EquivalenceTable eqt = new EquivalenceTable();
		for (int i = 0; i < eqtEntries.size(); i++) {
			eqt.add(eqtEntries.get(i));
		}
		return eqt;
	}

	public abstract ArrayList<EquivalenceTableEntry> getEquivalenceTable(
			int type, int version, Iterator<String> entries) throws IOException,
			ErrorMessage;

	/** @return last modification time * */
	abstract public long getLastModificationTime();

	public ForceField getForceField(int type, MolecularInterface mis[],
			EquivalenceTable eqt) throws ErrorMessage, IOException {
		return getForceField(type, Integer.MAX_VALUE, mis, eqt);
	}

	public ForceField getForceField(int type, int version,
			MolecularInterface mis[], EquivalenceTable eqt)
			throws ErrorMessage, IOException {
		// The entry supplies de.type, the type string used both for the empty per-molecule force
		// fields and for the returned one.
		DatabaseEntry de = getEntry(type);
		// A TreeSet, so ForceFieldItem must be comparable; items that map to the same equivalent
		// across molecules are requested once.
		TreeSet<ForceFieldItem> missingMemoryItems = new TreeSet<ForceFieldItem>();
		for (int x = 0; x < mis.length; x++) {
			ForceField ff = ForceFieldManager.getInstance().getEmptyForceField(
					de.type, mis[x]);

			// convert items
			for (int i = 0; i < ff.size(); i++) {
				// Each item of the empty force field is replaced by its equivalent from the table
				// before it is queried.
				ForceFieldItem equalItem = eqt.getEqualItem(ff.get(i));
				missingMemoryItems.add(equalItem);
			}

			// get other simple types
			ForceFieldItem[] q = ForceFieldManager.getInstance()
					.getMissingItems(mis[x], ff,
							ForceFieldManager.FF_QATC);
			// Items reported missing under FF_QATC are also mapped through the table and added.
			for (int i = 0; i < q.length; i++) {
				ForceFieldItem equalItem = eqt.getEqualItem(q[i]);
				missingMemoryItems.add(equalItem);
			}

			// get bonded types
			q = ForceFieldManager.getInstance().getMissingItems(mis[x], ff,
					ForceFieldManager.FF_QBINC);
			// The same mapping is applied to items reported missing under FF_QBINC.
			for (int i = 0; i < q.length; i++) {
				ForceFieldItem equalItem = eqt.getEqualItem(q[i]);
				missingMemoryItems.add(equalItem);
			}
		}

		// One query covers the union of needed items from all molecules.
		ArrayList<ForceFieldItem> toReturnSet = getForceField(type, version,
				missingMemoryItems.iterator());
		ForceField ff = new ForceField(de.type);
		ff.addAll(toReturnSet);
		return ff;
	}

	/**
	 * @return a forcefield extracted from a forcefield database that with
	 *         overall knowledge
	 * **/
	public ForceField getForceField(int type, int version,
			Collection<ForceFieldItem> newTypes, EquivalenceTable eqt)
			throws ErrorMessage, IOException {
		// Besides returning the found items, this overload changes newTypes: the items the
		// database answered are removed, leaving only unresolved ones, so newTypes must support
		// Iterator.remove.
		DatabaseEntry de = getEntry(type);

		// exam existence of all items
		TreeSet<ForceFieldItem> equalItems = new TreeSet<ForceFieldItem>();
		Iterator<ForceFieldItem> i = newTypes.iterator();
		while (i.hasNext()) {
			equalItems.add(eqt.getEqualItem(i.next()));
		}

		ArrayList<ForceFieldItem> ffs = getForceField(type, version,
				equalItems.iterator());
		ForceField ff1 = new ForceField(de.type);
		ff1.addAll(ffs);

		// remove newly getten items from new types internal
		equalItems.clear();
		// The set is reused to hold the returned items, so the check below runs against what the
		// database actually gave back.
		equalItems.addAll(ffs);
		i = newTypes.iterator();
		while (i.hasNext()) {
			ForceFieldItem item = i.next();
			// Membership uses the TreeSet ordering, so an item is dropped when its equivalent
			// compares equal to a returned item.
			if (equalItems.contains(eqt.getEqualItem(item))) {
				i.remove();
			}
		}
		return ff1;
	}

	/**
	 * @return a comment for this forcefield set
	 */
	abstract public String getComment(int type) throws ErrorMessage, IOException;

	/**
	 * @return a list of versions for this forcefield set
	 */
	abstract public int[] listVersions(int type) throws ErrorMessage,
			IOException;

	abstract public String toString();

	abstract public boolean isReadOnly();

	abstract public boolean isInsertable();

	abstract public String[] getAvailableTypes();
	
	public abstract void removeDatabase(int id[]) throws ErrorMessage,
	IOException;

}
