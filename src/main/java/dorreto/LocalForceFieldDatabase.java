/*
 * Keeps force fields in one zip archive on disk. Each force field is a pair of entries:
 * "<type>.<name>.<id>.ppf", a serialized Hashtable of parameter items grouped by version, and
 * "<name>.<id>.eqt", a serialized equivalence table grouped by version. Reads open the archive,
 * find entries by name suffix and deserialize them. The two tables of the most recently loaded id
 * are cached, and getForceField, getEquivalenceTable, listVersions and uploadForceField all go
 * through that cache. Writes rebuild the whole archive in memory without the entries being
 * replaced or removed, then overwrite the file. Reference documents are stored as
 * "Ref.<n>.<original name>" files beside the archive.
 */
package dorreto;

import ff.EquivalenceTableEntry;
import ff.ForceFieldItem;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import res.ResourceManager;

import tool.ErrorMessage;
import tool.StringTool;

public class LocalForceFieldDatabase extends AbstractForceFieldDatabase {

	/**
	 * Only checks that a regular file exists; the archive is not opened until a method needs it.
	 */
	public LocalForceFieldDatabase(File filename) throws ErrorMessage {
		if (filename.isFile() == false) {
			throw new ErrorMessage("The database file " + filename
					+ " is not existed!");
		}
		_filename = filename;
	}

	/**
	 * Keeps entries starting with "type." and ending in ".ppf", then strips the type prefix so
	 * _parseEntry sees "name.id.ppf". For example, with type "MM3", "MM3.water.12.ppf" becomes
	 * "water.12.ppf", giving id 12 and name "water". Names without a numeric id are skipped.
	 */
	@Override
	public ArrayList<DatabaseEntry> listForceFields(String type)
			throws IOException, ErrorMessage {
		ArrayList<DatabaseEntry> result = new ArrayList<DatabaseEntry>();
		ZipFile file = new ZipFile(_filename);
		for (Enumeration<? extends ZipEntry> entries = file.entries(); entries
				.hasMoreElements();) {
			ZipEntry zipEntry = entries.nextElement();
			String name = zipEntry.getName();
			if (name.startsWith(type + ".") == false
					|| name.endsWith(".ppf") == false)
				continue;
			name = name.substring(type.length() + 1);
			DatabaseEntry entry = _parseEntry(zipEntry, name);
			if (entry != null) {
				entry.type = type;
				result.add(entry);
			}
		}
		file.close();
		return result;
	}

	/**
	 * Returns the stored item for each requested item in that version. The tables are keyed by the
	 * item itself, so a probe matches a stored item by equality. Requests with no stored match are
	 * dropped, so the result may be shorter than the input. An unknown version gives an empty
	 * list.
	 */
	@Override
	public ArrayList<ForceFieldItem> getForceField(int id, int version,
			Iterator<ForceFieldItem> missingItems) throws IOException,
			ErrorMessage {
		_updateBuffer(id);
		ArrayList<ForceFieldItem> result = new ArrayList<ForceFieldItem>();
		Hashtable<ForceFieldItem, ForceFieldItem> table = _bufPPF.get(version);
		if (table == null)
			return result;
		while (missingItems.hasNext()) {
			ForceFieldItem item = table.get(missingItems.next());
			if (item != null)
				result.add(item);
		}
		return result;
	}

	/**
	 * Same lookup as getForceField, but keyed by string; keys absent from the version are dropped.
	 */
	@Override
	public ArrayList<EquivalenceTableEntry> getEquivalenceTable(int id,
			int version, Iterator<String> missingItems) throws IOException,
			ErrorMessage {
		_updateBuffer(id);
		ArrayList<EquivalenceTableEntry> result = new ArrayList<EquivalenceTableEntry>();
		Hashtable<String, EquivalenceTableEntry> table = _bufEQT.get(version);
		if (table == null)
			return result;
		while (missingItems.hasNext()) {
			String key = missingItems.next();
			EquivalenceTableEntry entry = table.get(key);
			if (entry != null) {
				result.add(entry);
			}
		}
		return result;
	}

	/**
	 * Deserializes the first entry ending in ".<id>.eqt". The leading dot in the suffix keeps id 2
	 * from matching "x.12.eqt". The finally block closes the archive on both the return and the
	 * error path; the close after the loop covers the not-found case.
	 */
	@SuppressWarnings("unchecked")
	private Hashtable<Integer, Hashtable<String, EquivalenceTableEntry>> _getEquivalenceTable(
			int id) throws IOException, ErrorMessage {
		ZipFile file = new ZipFile(_filename);
		for (Enumeration<? extends ZipEntry> entries = file.entries(); entries
				.hasMoreElements();) {
			ZipEntry zipEntry = entries.nextElement();
			String filename = zipEntry.getName();
			if (filename.endsWith("." + Integer.toString(id) + ".eqt")) {
				InputStream stream = file.getInputStream(zipEntry);

				ObjectInputStream ois = new ObjectInputStream(stream);
				try {
					Object o = ois.readObject();
					return (Hashtable<Integer, Hashtable<String, EquivalenceTableEntry>>) o;
				} catch (ClassNotFoundException error) {
					throw new ErrorMessage("Invalid file format of <"
							+ filename + ">!");
				} finally {
					ois.close();
					stream.close();
					file.close();
				}
			}
		}
		file.close();
		throw new ErrorMessage(String.format("Can not find %d.eqt in '%s'", id,
				_filename.toString()));
	}

	/**
	 * Like _getEquivalenceTable, but for the ".ppf" entry. It also records the force field's type
	 * as a side effect.
	 */
	@SuppressWarnings("unchecked")
	private Hashtable<Integer, Hashtable<ForceFieldItem, ForceFieldItem>> _getForceField(
			int id) throws IOException, ErrorMessage {
		ZipFile file = new ZipFile(_filename);
		for (Enumeration<? extends ZipEntry> entries = file.entries(); entries
				.hasMoreElements();) {
			ZipEntry zipEntry = entries.nextElement();
			String filename = zipEntry.getName();
			if (filename.endsWith("." + Integer.toString(id) + ".ppf")) {
				// The type is the text before the first dot, e.g. "MM3" from "MM3.water.12.ppf".
				_bufType = filename.substring(0, filename.indexOf("."));
				InputStream stream = file.getInputStream(zipEntry);

				ObjectInputStream ois = new ObjectInputStream(stream);
				try {
					Object o = ois.readObject();
					return (Hashtable<Integer, Hashtable<ForceFieldItem, ForceFieldItem>>) o;
				} catch (ClassNotFoundException error) {
					throw new ErrorMessage("Invalid file format of <"
							+ filename + ">!");
				} finally {
					ois.close();
					stream.close();
					file.close();
				}
			}
		}
		file.close();
		throw new ErrorMessage(String.format("Can not find %d.ppf in '%s'", id,
				_filename.toString()));
	}

	/**
	 * Reloads only when a different id is requested. _bufID is set only after both tables have
	 * loaded. On any failure, both tables are emptied and _bufID goes back to -1, so the next call
	 * reloads instead of using half-loaded state.
	 */
	private void _updateBuffer(int id) throws IOException, ErrorMessage {
		assert id > 0;
		if (_bufID != id) {
			try {
				_bufPPF = _getForceField(id);
				_bufEQT = _getEquivalenceTable(id);
				_bufID = id;
			} catch (Exception error) {
				_bufPPF.clear();
				_bufEQT.clear();
				_bufID = -1;
				throw error;
			}
		}
	}

	@Override
	public long getLastModificationTime() {
		return _filename.lastModified();
	}

	/**
	 * Versions come from the keys of the cached equivalence table, sorted ascending. The parameter
	 * table's versions are not consulted.
	 */
	@Override
	public int[] listVersions(int id) throws ErrorMessage, IOException {
		_updateBuffer(id);
		int[] result = new int[_bufEQT.size()];
		int index = 0;
		for (Iterator<Integer> it = _bufEQT.keySet().iterator(); it.hasNext();) {
			int version = it.next();
			result[index++] = version;
		}
		Arrays.sort(result);
		return result;
	}

	/**
	 * Returns the first ".ppf" entry whose id suffix matches and whose remaining name parses;
	 * returns null if there is none.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public DatabaseEntry getEntry(int id) throws IOException, ErrorMessage {
		ZipFile file = new ZipFile(_filename);
		DatabaseEntry result = null;
		for (Enumeration<? extends ZipEntry> entries = file.entries(); entries
				.hasMoreElements();) {
			ZipEntry zipEntry = entries.nextElement();
			String filename = zipEntry.getName();
			if (!filename.endsWith("." + Integer.toString(id) + ".ppf"))
				continue;
			String type = filename.substring(0, filename.indexOf("."));
			filename = filename.substring(filename.indexOf(".") + 1);
			result = _parseEntry(zipEntry, filename);
			if (result != null) {
				result.type = type;
				break;
			}
		}
		file.close();
		return result;
	}

	/**
	 * Returns the zip comment of the matching ".ppf" entry. There is no break, so the last match
	 * wins. Returns "" when nothing matches or the comment is null.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public String getComment(int id) throws ErrorMessage, IOException {
		ZipFile file = new ZipFile(_filename);
		String result = "";
		for (Enumeration<? extends ZipEntry> entries = file.entries(); entries
				.hasMoreElements();) {
			ZipEntry zipEntry = entries.nextElement();
			String filename = zipEntry.getName();
			if (filename.endsWith("." + Integer.toString(id) + ".ppf")) {
				result = zipEntry.getComment();
				if (result == null)
					result = "";
			}
		}
		file.close();
		return result;
	}

	/**
	 * The regex needs a non-empty name, then ".digits.ppf". The greedy first group keeps inner
	 * dots, so "a.b.7.ppf" yields name "a.b" and id 7. The version is always 1000, and lat is the
	 * entry's stored time.
	 */
	private DatabaseEntry _parseEntry(ZipEntry zipEntry, String name)
			throws ErrorMessage, IOException {
		final String regex = String.format("(.+)\\.(\\d+)\\.ppf$");
		Pattern pattern = Pattern.compile(regex);
		Matcher match = pattern.matcher(name);
		if (match.matches()) {
			// simple check if it is a database file
			// actually, we should check its content to verify
			int id = Integer.parseInt(match.group(2));
			DatabaseEntry result = new DatabaseEntry();
			result.id = id;
			result.name = match.group(1);
			result.version = 1000;
			result.lat = zipEntry.getTime();
			return result;
		}
		return null;
	}

	/**
	 * Picks one more than the largest n among sibling files named "Ref.<n>.". Files whose n is not
	 * an integer are ignored. For example, with Ref.3.a.pdf and Ref.7.b.pdf present, the upload is
	 * copied to "Ref.8.<name>" and 8 is returned.
	 */
	@Override
	public int uploadReference(File fileRef) throws IOException, ErrorMessage {
		int result = 0;
		File[] files = _filename.getParentFile().listFiles();
		for (int i = 0; i < files.length; ++i) {
			String name = files[i].getName();
			if (name.startsWith("Ref.") == true) {
				// The search starts at 4, just past "Ref.", so the dot found ends the number.
				int dotIndex = name.indexOf(".", 4);
				if (dotIndex != -1) {
					try {
						int newID = Integer.parseInt(name.substring(4, dotIndex));
						if (newID > result)
							result = newID;
					} catch (NumberFormatException e) {
					}
				}
			}
		}
		result++;
		String newName = "Ref." + Integer.toString(result) + "."
				+ fileRef.getName();
		File newFile = new File(_filename.getParentFile(), newName);
		InputStream input = new FileInputStream(fileRef);
		OutputStream output = new FileOutputStream(newFile);
		StringTool.dumpStream(input, output);
		input.close();
		output.close();
		return result;
	}

	/**
	 * Collects the distinct types (the text before the first dot of each ".ppf" entry), sorted by
	 * the TreeSet. Any IOException yields an empty array.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public String[] getAvailableTypes() {
		try {
			ZipFile file = new ZipFile(_filename);
			TreeSet<String> result = new TreeSet<String>();
			for (Enumeration<? extends ZipEntry> entries = file.entries(); entries
					.hasMoreElements();) {
				ZipEntry zipEntry = entries.nextElement();
				String filename = zipEntry.getName();
				if (filename.endsWith(".ppf")) {
					String type = filename.substring(0,filename.indexOf("."));
					result.add(type);					
				}
			}
			file.close();
			return result.toArray( new String[ 0 ] );
		} catch (IOException error) {
			return new String[0];
		}
	}

	/**
	 * Read-only simply means the archive file is not writable, which also makes it non-insertable.
	 */
	@Override
	public boolean isReadOnly() {
		return _filename.canWrite() == false;
	}

	@Override
	public boolean isInsertable() {
		return !isReadOnly();
	}

	/**
	 * Creates or overwrites the file with an archive whose only entry is License.txt, read from
	 * the application resources.
	 */
	public static void createNewDatabase(File file) throws IOException {
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file));
		zip.putNextEntry(new ZipEntry("License.txt"));
		StringTool.dumpString(zip, ResourceManager.getInstance().readText(
				"/dorreto/License.txt"));
		zip.closeEntry();
		zip.close();
	}

	/**
	 * Parses full entry names including the type prefix; the greedy name group absorbs that
	 * prefix, so "MM3.water.12.ppf" still gives 12. Entries that do not parse are skipped by the
	 * empty catch. An archive with no force fields gives 1.
	 */
	private int getNextID() throws IOException {
		int result = 0;
		ZipFile file = new ZipFile(_filename);
		for (Enumeration<? extends ZipEntry> entries = file.entries(); entries
				.hasMoreElements();) {
			ZipEntry zipEntry = entries.nextElement();
			String name = zipEntry.getName();
			if (!name.endsWith (".ppf"))
				continue;
			try {
				DatabaseEntry entry = _parseEntry(zipEntry, name);
				if (result < entry.id)
					result = entry.id;
			} catch (Exception e) {
			}
		}
		file.close();
		result++;// Increase by 1
		return result;
	}

	/**
	 * Id 0 creates a new force field; any other id adds versions to the existing one. Old entries
	 * for the id are matched by id alone, so a different name renames the force field. The
	 * incoming items are changed in place: their version is set, and their tag may be extended.
	 * Returns the id used.
	 */
	@Override
	public int uploadForceField(int id, int version, int refID, String name,
			Collection<EquivalenceTableEntry> eqt,
			Collection<ForceFieldItem> ppf, String type) throws IOException,
			ErrorMessage {
		ByteArrayOutputStream content = new ByteArrayOutputStream();
		ZipOutputStream zip = new ZipOutputStream(content);
		ZipFile file = new ZipFile(_filename);
		// scan database
		for (Enumeration<? extends ZipEntry> entries = file.entries(); entries
				.hasMoreElements();) {
			ZipEntry zipEntry = entries.nextElement();
			String filename = zipEntry.getName();
			if (filename.endsWith("." + Integer.toString(id) + ".eqt")
					|| filename.endsWith("." + Integer.toString(id) + ".ppf"))
				continue;
			zip.putNextEntry(zipEntry);
			InputStream istream = file.getInputStream(zipEntry);
			StringTool.dumpStream(istream, zip);
			istream.close();
			zip.closeEntry();
		}
		file.close();

		// The new id goes into both id and _bufID. The cache is emptied so the new tables start
		// blank.
		if (id == 0) {
			_bufID = id = getNextID();
			_bufPPF.clear();
			_bufEQT.clear();
			_bufType = type;
		} else {
			// This reads the archive as it still is on disk. A type mismatch throws before the
			// file is written, so the archive stays unchanged.
			_updateBuffer(id);
			if (_bufType.equals(type) == false) {
				throw new ErrorMessage("The Force Field Type is incorrect!");
			}
		}

		for (Iterator<EquivalenceTableEntry> eqtIterator = eqt.iterator(); eqtIterator
				.hasNext();) {
			EquivalenceTableEntry e = eqtIterator.next();
			// Every entry is filed under the given version. An existing entry with the same key in
			// that version is replaced.
			e.version = version;
			Hashtable<String, EquivalenceTableEntry> ee = _bufEQT.get(e.version);
			if (ee == null) {
				ee = new Hashtable<String, EquivalenceTableEntry>();
				_bufEQT.put(e.version, ee);
			}
			ee.put(e.getKey(), e);
		}

		{
			// The .eqt name has no type prefix; only the .ppf name carries it, which
			// _getForceField relies on.
			ZipEntry eqtNewEntry = new ZipEntry(name + "."
					+ Integer.toString(_bufID) + ".eqt");
			zip.putNextEntry(eqtNewEntry);
			// A fresh ObjectOutputStream per entry writes its own stream header, which each
			// reader's new ObjectInputStream expects. It is not closed, since that would close the
			// zip stream.
			ObjectOutputStream oos1 = new ObjectOutputStream(zip);
			oos1.writeObject(_bufEQT);
			zip.closeEntry();
		}

		for (Iterator<ForceFieldItem> ppfIterator = ppf.iterator(); ppfIterator
				.hasNext();) {
			ForceFieldItem e = ppfIterator.next();
			e.version = version;
			// A positive refID appends ":Ref<refID>" to each item's tag; zero or negative leaves
			// tags alone.
			if (refID > 0)
				e.tag += ":Ref" + refID;
			Hashtable<ForceFieldItem, ForceFieldItem> ee = _bufPPF.get(e.version);
			if (ee == null) {
				ee = new Hashtable<ForceFieldItem, ForceFieldItem>();
				_bufPPF.put(e.version, ee);
			}
			ee.put(e, e);
		}
		{
			ZipEntry ppfNewEntry = new ZipEntry(_bufType + "." + name + "."
					+ Integer.toString(_bufID) + ".ppf");
			zip.putNextEntry(ppfNewEntry);
			ObjectOutputStream oos2 = new ObjectOutputStream(zip);
			oos2.writeObject(_bufPPF);
			zip.closeEntry();
		}
		zip.close();
		// The whole new archive is held in memory, then written over the original file in one
		// write.
		byte[] bytes = content.toByteArray();
		content.close();
		FileOutputStream stream = new FileOutputStream(_filename);
		stream.write(bytes);
		stream.close();

		return id;
	}

	public File getFile() {
		return _filename;
	}

	@Override
	public String toString() {
		return _filename.toString();
	}

	/**
	 * Fills the HTML template: the title becomes the archive name without its extension, and the
	 * text between the block markers is repeated once per matching reference file. For refs {3}
	 * and file "Ref.3.paper.pdf", the block gets id 3 and name "paper.pdf". The trailing dot in
	 * "Ref.3." keeps Ref.31 files out. Output order follows the directory listing, not refs.
	 */
	@Override
	public String collectReference(int[] refs) throws IOException, ErrorMessage {
		final String BLOCK_HEAD = "%% for i in list %%";
		final String BLOCK_TAIL = "%% endfor %%";
		String result = ResourceManager.getInstance().readText("/dorreto/reference.html");
		String dbName = StringTool.removeExtName(_filename.getName());
		result = result.replaceAll("%% title %%", dbName);
		int b1 = result.indexOf(BLOCK_HEAD);
		// The tail is searched only after the head, so the block between them is well formed.
		int b2 = result.indexOf(BLOCK_TAIL, b1 + BLOCK_HEAD.length());
		assert b1 != -1;
		assert b2 != -1;
		final String block = result.substring(b1 + BLOCK_HEAD.length(), b2);
		String			sets[] = new String[refs.length];
		for (int i = 0; i < refs.length; ++i)
			sets[i] = "Ref." + Integer.toString(refs[i]) + ".";
		String content = "";
		File[] files = _filename.getParentFile().listFiles();
		for (int i = 0; i < files.length; ++i) {
			String name = files[i].getName();
			for (int j = 0; j < sets.length; ++j)
				if (name.startsWith(sets[j])) {
					String block2 = block;
					block2 = block2.replaceAll("%% i.id %%",
							Integer.toString(refs[j]));
					block2 = block2.replaceAll("%% i.Name %%",
							name.substring(sets[j].length()));
					block2 = block2.replaceAll("%% dbname %%", URLEncoder
							.encode(_filename.toString()));
					content += block2 + "\n";
				}
		}
		// Splices the generated blocks in place of the whole marked region, dropping both markers.
		result = result.substring(0, b1) + content
				+ result.substring(b2 + BLOCK_TAIL.length());
		return result;
	}

	/**
	 * Rebuilds the archive without the .eqt/.ppf entries whose id is in ids. For
	 * "MM3.water.12.ppf", nameEnd points at ".ppf" and the previous dot bounds "12". Entries
	 * without a numeric id are kept, and an empty ids leaves the file untouched.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void removeDatabase(int[] ids) throws ErrorMessage, IOException {
		if ( ids.length > 0 ) {
			TreeSet<Integer> sets = new TreeSet<Integer>();
			for (int i = 0; i < ids.length; ++i)
				sets.add(ids[i]);
			ByteArrayOutputStream content = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(content);
			ZipFile file = new ZipFile(_filename);
			// scan database
			for (Enumeration<? extends ZipEntry> entries = file.entries(); entries
					.hasMoreElements();) {
				ZipEntry zipEntry = entries.nextElement();
				String filename = zipEntry.getName();
				if (filename.endsWith(".eqt") || filename.endsWith(".ppf")) {
					final int nameEnd = filename.length() - 4;
					int dotIndex = filename.lastIndexOf('.', nameEnd - 1);
					if (dotIndex != -1) {
						try {
							int id = Integer.parseInt(filename.substring(
									dotIndex + 1, nameEnd));
							if (sets.contains(id))
								continue;
						} catch (NumberFormatException e) {
						}
					}
				}
				zip.putNextEntry(zipEntry);
				InputStream istream = file.getInputStream(zipEntry);
				StringTool.dumpStream(istream, zip);
				istream.close();
				zip.closeEntry();
			}
			file.close();
			zip.close();
			byte[] bytes = content.toByteArray();
			content.close();
			FileOutputStream stream = new FileOutputStream(_filename);
			stream.write(bytes);
			stream.close();
		}
	}

	/**
	 * Cache of the loaded force field's tables, keyed by version; _bufID of -1 means nothing is
	 * cached.
	 */
	private Hashtable<Integer, Hashtable<String, EquivalenceTableEntry>> _bufEQT = new Hashtable<Integer, Hashtable<String, EquivalenceTableEntry>>();
	private Hashtable<Integer, Hashtable<ForceFieldItem, ForceFieldItem>> _bufPPF = new Hashtable<Integer, Hashtable<ForceFieldItem, ForceFieldItem>>();
	private File _filename;
	/**
	 * Type of the cached force field, taken from its .ppf entry name or set on creation.
	 */
	private String _bufType = "";
	private int _bufID = -1;
}
