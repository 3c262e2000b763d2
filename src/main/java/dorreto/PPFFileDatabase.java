/*
 * Presents one PPF parameter file, plus the equivalence-table file that
 * EquivalenceTable.getFileNameFromPPF derives from it, as a single-entry force field database that
 * cannot be written. The lookup methods first call _updateBuffer, which re-parses both files
 * whenever either one is newer than the cached timestamp. It fills two maps keyed by version
 * number. Queries then pick the caller's requested items out of the map for the requested version.
 * The id argument is never used to choose data, and upload and removal throw ErrorMessage.
 */
package dorreto;

import ff.EquivalenceTable;
import ff.EquivalenceTableEntry;
import ff.ForceFieldItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

import tool.ErrorMessage;
import tool.ShowMessage;
import tool.StringTool;

public class PPFFileDatabase extends AbstractForceFieldDatabase {

	public PPFFileDatabase(File file) throws IOException, ErrorMessage {
		super();
		this._file = file;
		// Starting at 0 makes the first _updateBuffer load any existing file, because its
		// modification time is above 0.
		this._bufferTime = 0;
		this._updateBuffer();
	}

	@Override
	public String getComment(int id) throws ErrorMessage, IOException {
		// The id is ignored, so every entry is named after the file name without its extension.
		return StringTool.removeExtName(this._file.getName());
	}

	@Override
	public DatabaseEntry getEntry(int id) throws IOException, ErrorMessage {
		this._updateBuffer();
		int[] versions = this.listVersions(id);
		DatabaseEntry result = new DatabaseEntry();
		result.id = id;
		result.name = getComment(id);
		if (versions.length > 0) {
			// listVersions sorts ascending, so the last element is the highest version. Versions
			// come only from the equivalence table, so without that file the version is 0.
			result.version = versions[versions.length - 1];
		} else {
			result.version = 0;
		}
		// This is the later of the two file times seen at the last reload, not the current disk
		// time.
		result.lat = getLastModificationTime();
		result.type = this._type;
		result.note = getComment(id);
		return result;
	}

	@Override
	public ArrayList<ForceFieldItem> getForceField(int id, int version,
			Iterator<ForceFieldItem> missingItems) throws IOException, ErrorMessage {
		this._updateBuffer();
		ArrayList<ForceFieldItem> result = new ArrayList<ForceFieldItem>();
		// A version with no PPF lines yields an empty list. Requested items not in the table are
		// silently dropped, and matching depends on ForceFieldItem equality.
		Hashtable<ForceFieldItem, ForceFieldItem> table = this._ppf.get(version);
		if (table != null) {
			while (missingItems.hasNext()) {
				ForceFieldItem i = table.get(missingItems.next());
				if (i != null) {
					result.add(i);
				}
			}
			return result;
		} else {
			return result;
		}
	}

	@Override
	public long getLastModificationTime() {
		return this._bufferTime;
	}

	@Override
	public ArrayList<EquivalenceTableEntry> getEquivalenceTable(int id, int version, Iterator<String> missingItems) throws IOException, ErrorMessage {
		this._updateBuffer();
		ArrayList<EquivalenceTableEntry> result = new ArrayList<EquivalenceTableEntry>();
		Hashtable<String, EquivalenceTableEntry> table = this._eqt.get(version);
		if (table != null) {
			while (missingItems.hasNext()) {
				String key = missingItems.next();
				EquivalenceTableEntry entry = table.get(key);
				if (entry != null) {
					result.add(entry);
				}
			}
			return result;
		} else {
			return result;
		}
	}

	@Override
	public ArrayList<DatabaseEntry> listForceFields(String type)
			throws IOException, ErrorMessage {
		ArrayList<DatabaseEntry> result = new ArrayList<DatabaseEntry>();
		this._updateBuffer();
		// Only the type read from the #PROTOCOL line matches, and the single entry always has id
		// 0.
		if (type.equals(this._type)) {
			result.add(this.getEntry(0));
		}
		return result;
	}

	@Override
	public int[] listVersions(int id) throws ErrorMessage, IOException {
		this._updateBuffer();
		// Keys come from _eqt, so a version that appears only in the PPF file is not listed.
		int[] result = new int[this._eqt.size()];
		int i = 0;
		Iterator<Integer> it = this._eqt.keySet().iterator();
		while (it.hasNext()) {
			result[i] = it.next();
			i++;
		}
		Arrays.sort(result);
		return result;
	}

	@Override
	public int uploadReference(File fileRef) throws IOException, ErrorMessage {
		throw (new ErrorMessage("The PPF File Database did not support Reference!"));
	}

	@Override
	public String[] getAvailableTypes() {
		this._updateBuffer();
		String[] result = new String[1];
		result[0] = this._type;
		return result;
	}

	@Override
	public boolean isReadOnly() {
		// This reflects the file's write permission only; uploadForceField throws regardless.
		return !this._file.canWrite();
	}

	@Override
	public boolean isInsertable() {
		return false;
	}

	private void _updateBuffer() {
		try {
			File ppfFile = this._file;
			File eqtFile = EquivalenceTable.getFileNameFromPPF(ppfFile);

			// Reload when the PPF is newer, or the equivalence file exists and is newer. Example:
			// buffer 1000, PPF 1000, equivalence file 1500 gives a reload, and the buffer becomes
			// 1500.
			if (ppfFile.lastModified() > this._bufferTime
					|| (eqtFile.isFile() && (eqtFile.lastModified() > this._bufferTime))) {
				// A missing equivalence file reports 0, so the PPF time wins.
				this._bufferTime = Math.max(ppfFile.lastModified(), eqtFile
						.lastModified());
				BufferedReader ppfReader = new BufferedReader(new FileReader(
						this._file));
				String line = null;
				// Clearing first makes versions removed from the file disappear instead of
				// lingering.
				this._ppf.clear();
				while ((line = ppfReader.readLine()) != null) {
					if (line.startsWith("#PROTOCOL")) {
						// The type is the trimmed text between the first and second '='. For
						// example, "#PROTOCOL = ABC" gives "ABC".
						this._type = line.split("=")[1].trim();
					} else if (line.startsWith("#DFF:PPF")
							|| line.trim().isEmpty()) {
						continue;
					} else {
						ForceFieldItem item = ForceFieldItem.parse(line);
						Hashtable<ForceFieldItem, ForceFieldItem> table;
						table = this._ppf.get(item.version);
						if (table == null) {
							table = new Hashtable<ForceFieldItem, ForceFieldItem>();
							this._ppf.put(item.version, table);
						}
						// Key and value are the same item. A later line equal to an earlier one in
						// the same version replaces the stored value.
						table.put(item, item);
					}
				}
				ppfReader.close();

				// This is cleared even when the file is now absent, so earlier equivalence data
				// does not survive.
				this._eqt.clear();
				if (eqtFile.isFile()) {
					BufferedReader eqtReader = new BufferedReader(
							new FileReader(eqtFile));
					line = null;
					while ((line = eqtReader.readLine()) != null) {
						if (line.startsWith("#")
								|| line.trim().isEmpty()) {
							continue;
						} else {
							EquivalenceTableEntry item = EquivalenceTableEntry
									.parse(line);
							Hashtable<String, EquivalenceTableEntry> table;
							table = this._eqt.get(item.version);
							if (table == null) {
								table = new Hashtable<String, EquivalenceTableEntry>();
								this._eqt.put(item.version, table);
							}
							// Entries are keyed by getKey within their version, and a later
							// duplicate key overwrites the earlier one.
							table.put(item.getKey(), item);
						}
					}
					eqtReader.close();
				}
			}
		} catch (Exception error) {
			// Parse or I/O errors are shown and swallowed. _bufferTime was already advanced and
			// the maps may be partly filled, so the load is not retried until a file changes
			// again.
			ShowMessage.error(error);
		}
	}

	public File getFile() {
		return this._file;
	}

	@Override
	public String toString() {
		return this._file.toString();
	}

	/**
	 * Maps version to (entry key to entry).
	 */
	private Hashtable<Integer, Hashtable<String, EquivalenceTableEntry>> _eqt = new Hashtable<Integer, Hashtable<String, EquivalenceTableEntry>>();

	/**
	 * Maps version to an item map whose keys equal their values, so an equal probe returns the
	 * stored, fully parsed instance.
	 */
	private Hashtable<Integer, Hashtable<ForceFieldItem, ForceFieldItem>> _ppf = new Hashtable<Integer, Hashtable<ForceFieldItem, ForceFieldItem>>();

	/**
	 * Latest file modification time seen at the last reload; 0 means nothing has been loaded yet.
	 */
	private long _bufferTime;

	private File _file;

	/**
	 * Stays null until a #PROTOCOL line is read.
	 */
	private String _type;

	@Override
	public int uploadForceField(int id, int version, int refID, String name,
			Collection<EquivalenceTableEntry> eqt,
			Collection<ForceFieldItem> ppf, String type)
			throws IOException, ErrorMessage {
		throw (new ErrorMessage("PPF Database is Readonly"));
	}

	@Override
	public String collectReference(int[] refs) throws IOException, ErrorMessage {
		// No references exist in this source, so the result is always empty.
		return "";
	}

	@Override
	public void removeDatabase(int[] ids) 
	throws ErrorMessage, IOException {
		throw new ErrorMessage("The PPF File can not remove table!");

	}

}
