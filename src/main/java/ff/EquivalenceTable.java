package ff;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Serializable;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;

import mol.Atom;
import mol.MolecularInterface;

import tool.StringTool;

/**
 * The <code>EquivalenceTable</code> class is used as a conversion table
 * or dictionary between names of equivalent force field atoms.
 * An <code>EquivalenceTable</code> object includes
 * zero, one, or more <code>EquivalenceTableEntry</code> objects.
 */
public class EquivalenceTable implements Collection<EquivalenceTableEntry>, Serializable {

	private static final long serialVersionUID = -337547265103244125L;

	/**
	 * The TreeMap is keyed by atom type, so each key holds one entry. Iteration, toArray and write
	 * all run in key order.
	 */
	private TreeMap<String, EquivalenceTableEntry> map = new TreeMap<String, EquivalenceTableEntry>();

	/**
	 * Creates and returns a new, empty table
	 * which contains no entries.
	 */
	public EquivalenceTable() {

	}

	/**
	 * Creates and returns a new table
	 * which contains entries of specified file.
	 * The file must be a text file of the <code>EquivalenceTableEntry</code>s.
	 * @param file file of the table
	 */
	public EquivalenceTable(File file) throws IOException {
		update(file);
	}

	/**
	 * Creates and returns a new table
	 * which contains entries of specified character input stream.
	 * The stream must represents a text input stream of the
	 * <code>EquivalenceTableEntry</code>s.
	 * @param reader source character input stream
	 */
	public EquivalenceTable(Reader reader) throws IOException {
		update(reader);
	}

	/**
	 * Creates and returns a new table
	 * which contains entries of specified byte input stream.
	 * The stream must represents a text input stream of the
	 * <code>EquivalenceTableEntry</code>s.
	 * @param stream source byte input stream
	 */
	public EquivalenceTable(InputStream stream) throws IOException {
		Reader reader = new InputStreamReader(stream);
		update(reader);
		reader.close();
	}


	@Override
	public boolean add(EquivalenceTableEntry e) {
		// Unlike update and addNewItem, add never replaces an existing key; it returns false
		// instead.
		if(!containsKey(e.getKey())) {
			map.put(e.getKey(), e);
			return true;
		}else {
			return false;
		}
	}

	@Override
	public boolean addAll(Collection<? extends EquivalenceTableEntry> c) {
		boolean result = false;
		Iterator<? extends EquivalenceTableEntry> i = c.iterator();
		while(i.hasNext()) {
			EquivalenceTableEntry o = i.next();
			if(add(o)) result = true;
		}
		return result;
	}

	@Override
	public void clear() {
		map.clear();
	}

	@Override
	public boolean contains(Object o) {
		// Only a String key, or a String array whose first element is the key, is looked up. Any
		// other object, including an EquivalenceTableEntry, yields false.
		if(o instanceof String[]) {
			String v[] = (String[]) o;
			return containsKey(v[0]);
		}
		if(o instanceof String) {
			return containsKey((String)o);
		}
		return false;
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		boolean result = true;
		Iterator<?> i = c.iterator();
		while(i.hasNext()) {
			Object o = i.next();
			if(!contains(o)) result = false;
		}
		return result;
	}

	@Override
	public boolean isEmpty() {
		return map.isEmpty();
	}

	/**
	 * Remove the entry in this table whose key is the first
	 * element of the given <code>String</code> array.
	 * @param o array whose first element is the atom name to be removed
	 */
	@Override
	public boolean remove(Object o) {
		if(o instanceof String[]) {
			String v[] = (String[]) o;
			if(map.containsKey(v[0])) {
				map.remove(v[0]);
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		boolean result = false;
		Iterator<?> i = c.iterator();
		while(i.hasNext()) {
			Object o = i.next();
			boolean removed = remove(o);
			if(removed) result = true;
		}
		return result;
	}

	@Override
	public Object[] toArray() {
		return map.values().toArray();
	}

	@Override
	public <T> T[] toArray(T[] a) {
		return map.values().toArray(a);
	}

	/**
	 * Reads entries of text file of the
	 * <code>EquivalenceTableEntry</code>s,
	 * adds them to the table
	 * and overwrites the old equivalent atom type.
	 * Note that entries with the same key
	 * in the resulting table are overwritten
	 * :only the latest is alive.
	 * @param file text file of the table
	 * @throws IOException if I/O problem occurs in parsing
	 */
	public void update(File file) throws IOException {
		try (FileReader stream = new FileReader(file)) {
			update(stream);
		}
	}

	/**
	 * Reads entries of text input stream of the
	 * <code>EquivalenceTableEntry</code>s,
	 * adds them to the table
	 * and overwrites the old equivalent atom type.
	 * Note that entries with the same key
	 * in the resulting table are overwritten
	 * :only the latest is alive.
	 * @param reader character input stream
	 * @throws IOException if I/O problem occurs in parsing
	 */
	public void update(Reader reader) throws IOException {
		BufferedReader buffer = new BufferedReader(reader);
		String line;
		// Lines are trimmed, and blank lines and lines starting with '#' are skipped. Each
		// remaining line replaces any entry with the same key, so the last line for a key wins.
		while((line=buffer.readLine())!=null) {
			line = line.trim();
			if(line.isEmpty()||line.startsWith("#")) continue;
			EquivalenceTableEntry entry = new EquivalenceTableEntry(line);
			map.put(entry.getKey(), entry);
		}
		// The given reader is closed here, so a caller cannot read further from it afterwards.
		reader.close();
	}

	/**
	 * Writes out this table to a text file.
	 * If the table is empty, an existing file is deleted instead.
	 * @param file destination of the table
	 * @throws IOException if any trouble occurs in output
	 */
	public void write(File file)  throws IOException {
		// An empty table leaves no file behind, rather than a file holding only the header.
		if(isEmpty()) {
			if(file.isFile()) file.delete();
		}else {
			FileWriter writer = new FileWriter(file);
			write(writer);
			writer.flush();
			writer.close();
		}
	}

	/**
	 * Writes out this table to a byte output stream
	 * with appropriate line break.
	 * @param stream output stream
	 * @throws IOException if any trouble occurs in output
	 */
	public void write(OutputStream stream) throws IOException {
		// Flushes but does not close the stream; the caller keeps ownership.
		OutputStreamWriter writer = new OutputStreamWriter(stream);
		write(writer);
		writer.flush();
	}

	/**
	 * Writes out this table to a character output stream
	 * with appropriate line break.
	 * The table is sorted on the atom name basis.
	 * @param writer a character output stream
	 * @throws IOException if any trouble occurs in output
	 */
	public void write(Writer writer) throws IOException {
		// Writes without flushing or closing the writer.
		writer.write("#AAT" +
				"                :	NB	ATC	BINC	Bond	A/C	A/S	T/C	T/S	O/C	O/S\n");
		Iterator<EquivalenceTableEntry> i = map.values().iterator();
		while(i.hasNext()) {
			EquivalenceTableEntry entry = i.next();
			writer.write(entry.toString() + "\n");
		}
	}

	/**
	 * Adds to this table all atom types of the source molecule
	 * that are missing in this table, mapping every column
	 * to the DFF type of the atom.
	 * @param mol source molecule
	 */
	public void guessMissingItems(MolecularInterface mol) {

		int nAtoms = mol.countAtoms();
		// dffTypes is indexed in parallel with the molecule's atoms.
		String[] dffTypes = TypingDFF.singleton.getTypes(mol);

		for(int i=0; i<nAtoms; i++ ) {

			Atom a = mol.getAtom(i);
			// Once a type is added, later atoms of the same type are skipped. The DFF type of the
			// first such atom therefore fills all ten columns.
			if(map.get(a.getType())==null) {

				String[] tokens = new String[EquivalenceTableEntry.NUMBER_OF_COLUMNS];
				tokens[0] = a.getType();

				for(int k=1; k<EquivalenceTableEntry.NUMBER_OF_COLUMNS; k++ ) {
					tokens[k] = dffTypes[i];
				}

				addNewItem(tokens);
			}
		}
	}

	/**
	 * Adds a new entry from an atom type name and its properties.
	 * If the entry already exists, its properties are simply overwritten.
	 * @param item entry as an atom type name and its properties
	 */
	public void addNewItem(String[] item) {
		// A shorter array is padded with item[0] by the entry constructor. An existing key is
		// replaced.
		map.put(item[0], new EquivalenceTableEntry(item));
	}

	/**
	 * Adds a new entry having all properties identical
	 * to the specific atom type name.
	 * If the entry already exists, its properties are simply overwritten.
	 * @param key atom type name
	 */
	public void addNewItem(String key) {
		String[] item = new String[EquivalenceTableEntry.NUMBER_OF_COLUMNS];
		for(int i=0; i<EquivalenceTableEntry.NUMBER_OF_COLUMNS; i++) {
			item[i] = key;
		}
		addNewItem(item);
	}

	/**
	 * Adds a new entry having the specific atom type name
	 * and the rest of properties uniformed to the given parameter.
	 * If the entry already exists, its properties are simply overwritten.
	 * @param key atom type name
	 * @param nbtype non-bonding type
	 */
	public void addNewItem(String key, String nbtype) {
		String[] item = new String[EquivalenceTableEntry.NUMBER_OF_COLUMNS];
		item[0] = key;
		for(int i=1; i<EquivalenceTableEntry.NUMBER_OF_COLUMNS; i++) {
			item[i] = nbtype;
		}
		addNewItem(item);
	}

	/**
	 * Returns the column index associated with the specific
	 * function and termIndex.
	 * @param functionID ID of the function type
	 * @param termIndex additional information
	 * @return index of column to refer in getEqualType, 0 if none
	 */
	public int getColumnIndex(int functionID, int termIndex) {

		// Column layout: 1 nonbond, 2 FF_QATC, 3 FF_QBINC, 4 bond, 5 middle angle atom, 6 other
		// angle atoms, 7 the two inner torsion atoms, 8 torsion ends, 9 and 10 for the fork
		// functions.
		ForceFieldFunction func = ForceFieldManager.getInstance().getFunction(functionID);

		// These two IDs are tested before the instanceof checks, so they keep their own columns
		// whatever function class they map to.
		if(functionID==ForceFieldManager.FF_QATC) return 2;
		if(functionID==ForceFieldManager.FF_QBINC) return 3;
		if(func instanceof FunctionNonbond) return 1;
		if(func instanceof FunctionBond) return 4;

		if(func instanceof FunctionAngle) {
			if(termIndex==1) {
				return 5;
			}else {
				return 6;
			}
		}

		if(func instanceof FunctionTorsion) {
			if(termIndex==1||termIndex==2)
				return 7;
			else
				return 8;
		}

		// The atom whose termIndex matches the fork number uses column 9: index 0 for
		// FunctionFork0, 1 for FunctionFork1, and so on. All other atoms use column 10.
		if(func instanceof FunctionFork0) {
			if(termIndex==0)
				return 9;
			else
				return 10;
		}

		if(func instanceof FunctionFork1) {
			if(termIndex==1)
				return 9;
			else
				return 10;
		}
		
		if(func instanceof FunctionFork2) {
			if(termIndex==2)
				return 9;
			else
				return 10;
		}
		
		if(func instanceof FunctionFork3) {
			if(termIndex==3)
				return 9;
			else
				return 10;
		}
		
		// A result of 0 means no column, and getEqualType then returns the type unchanged.
		return 0;
	}

	/**
	 * Returns the equivalent type of the specific term and atom.
	 * @param functionID ID of the function type
	 * @param termIndex additional index of the atom in the interaction site
	 * @param atomType approximate atom type
	 */
	public String getEqualType(int functionID, int termIndex, String atomType) {
		// A type absent from the table, or a function without a column, keeps its own name.
		EquivalenceTableEntry result = get(atomType);
		if(result != null) {
			int index = getColumnIndex(functionID, termIndex);
			if(index != 0) {
				return result.get(index);
			}
		}
		return atomType;
	}

	/**
	 * Gets the equivalent type for the specific approximate atom type.
	 * If the approximate type is missing
	 * from the equivalence table, it just returns
	 * the approximate type.
	 * @param termID Full name of term
	 * @param termIndex additional information
	 * @param atomType approximate atom type
	 * @return equivalent type
	 */
	public String getEqualType(String termID, int termIndex, String atomType) {
		int id = ForceFieldManager.getInstance().getTerm(termID);
		return getEqualType(id, termIndex, atomType);
	}

	/**
	 * Change atom types of the item into equivalent types.
	 * @param item general particular
	 */
	public void updateAtomType(ForceFieldItem item) {

		// This changes the item in place; getEqualItem works on a clone so its source stays as it
		// was. uniform runs once, after every type has been replaced.
		for(int i=0; i<item.atoms.length; i++) {
			item.atoms[i] = getEqualType(item.term, i, item.atoms[i]);
		}

		item.uniform();
	}

	/**
	 * Create a new <code>ForceFieldItem</code> whose atom types
	 * are changed into equivalent ones. This method does not
	 * update the source item.
	 * @param item source item
	 * @return new item having equivalent atom types
	 */
	public ForceFieldItem getEqualItem(ForceFieldItem item) {
		ForceFieldItem result = (ForceFieldItem)item.clone();
		updateAtomType(result);
		return result;
	}

	/**
	 * Create a new <code>ForceField</code> whose atom types
	 * are changed into equivalent ones. This method does not
	 * update the source force field.
	 * @param ff1 source force field
	 * @return new force field of equivalent atom types
	 */
	public ForceField getEqualForceField(ForceField ff1) {
		// Items that become equal after conversion collapse into one in the TreeSet, so the result
		// may hold fewer items than ff1.
		TreeSet<ForceFieldItem> set = new TreeSet<ForceFieldItem>();
		Iterator<ForceFieldItem> it = ff1.iterator();
		while(it.hasNext()) {
			ForceFieldItem item = it.next();
			set.add(getEqualItem(item));
		}
		return new ForceField(ff1.getType().getName(), set.iterator());
	}

	/**
	 * Returns the entry in this table
	 * having a given atom type name.
	 * @param key dummy atom type name
	 * @return entry of the atom type <code>key</code>,
	 * <code>null</code> if not found
	 */
	public EquivalenceTableEntry get(String key) {
		return map.get(key);
	}

	/**
	 * Returns equivalent atom type name 
	 * of the the specific column and atom types.
	 * If the table contains no mapping for a given key,
	 * this method returns <code>key</code>.
	 * @param key dummy atom type name
	 * @param columnIndex index of column to retrieve
	 * @return equivalent atom type
	 */
	public String get(String key, int columnIndex) {
		EquivalenceTableEntry result = map.get(key);
		if(result!=null) {
			return result.get(columnIndex);
		}else {
			return key;
		}
	}

	/**
	 * Returns <code>true</code> if this table contains
	 * an entry for the specified key, <code>false</code> otherwise.
	 * @param key dummy atom type name
	 * @return <code>true</code> if key contains, <code>false</code> otherwise
	 */
	public boolean containsKey(String key) {
		return map.containsKey(key);
	}

	@Override
	public int size() {
		return map.size();
	}


	@Override
	public Iterator<EquivalenceTableEntry> iterator() {
		return map.values().iterator();
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		TreeSet<String> keys = new TreeSet<String>();
		Iterator<?> i = c.iterator();
		while(i.hasNext()) {
			Object o = i.next();
			if(o instanceof EquivalenceTableEntry) {
				EquivalenceTableEntry e = (EquivalenceTableEntry) o;
				keys.add(e.getKey());
			}
		}
		return map.keySet().retainAll(keys);
	}

	/**
	 * Removes the entry whose key(atom type) is specified.
	 * @param key dummy atom type to be removed
	 */
	public void remove(String key) {
		map.remove(key);
	}

	/**
	 * Compose a <code>ForceFieldItem</code>
	 * from the given source force field parameters.
	 * The atom types of the specified item must represent
	 * approximate types. Parameters, version and tag are
	 * adopted from the matching item in the source force field.
	 * If the source force field does not contain a matching
	 * item, this method has no effect on the item.
	 * @param item item to compose
	 * @param source source force field
	 * @return true if the specified item exists in the source force field
	 */
	public boolean compose(ForceFieldItem item, ForceField source) {

		// ics starts as 0..rank-1 and is passed to sort together with eqt. The loop below reads
		// ics[i] as the original position of the atom now in slot i.
		int ics[] = new int[item.rank()];
		String eqt[] = new String[item.rank()];
		for(int i=0; i<ics.length; i++) {
			ics[i] = i;
			eqt[i] = getEqualType(item.term, i, item.atoms[i]);
		}
		ForceFieldManager.getInstance().getFunction(item.term).sort(eqt, ics);

		// The lookup uses the equivalent types. The item keeps its own atom types, only reordered
		// to the sorted order.
		int index = source.indexOf(item.term, eqt);
		if(index!=-1) {
			// The parameter array is shared with the source item, not copied, so changing one
			// changes the other.
			item.ks = source.get(index).ks;
			item.tag = source.get(index).tag;
			for(int i=0; i<ics.length; i++) {
				eqt[i] = item.atoms[ics[i]];
			}
			item.atoms = eqt;
			item.version = source.get(index).version;
			item.uniform();
			return true;
		}else {
			return false;
		}
	}

	/**
	 * Compose new <code>ForceFieldItem</code>s
	 * from the given parameter table.
	 * The actual parameters are retrieved from the source force field.
	 * Items missing from the source force field are left unchanged.
	 * @param required collection of required items
	 * @param source source force field
	 */
	public void compose(Iterator<ForceFieldItem> required, ForceField source) {
		while(required.hasNext()) {
			ForceFieldItem item = required.next();
			compose(item, source);
		}
	}

	/**
	 * Compose the <code>ForceFieldItem</code>s required
	 * for the given molecule, using this equivalence table
	 * and the source force field.
	 * Items that remain incomplete are removed from the result.
	 * @param mol source molecule for force field
	 * @param source source force field
	 * @return ForceField containing the composed items
	 */
	public ForceField compose(MolecularInterface mol, ForceField source) throws ForceFieldError {

		ForceField  result = ForceField.getEmptyForceField(source.getType().getName(), mol);

		// realize
		compose(result.iterator(), source);

		// trim
		ArrayList<ForceFieldItem> missing = new ArrayList<ForceFieldItem>();
		// Incomplete items are collected first and removed after the loop, so the force field is
		// not modified while it is iterated. Any item whose check reports something is dropped.
		Iterator<ForceFieldItem> i = result.iterator();
		while(i.hasNext()) {
			ForceFieldItem item = i.next();
			if(item.check().size()>0) { 
				missing.add(item);
			}
		}
		result.removeAll(missing);

		return result;
	}

	/**
	 * Reads a text file of <code>EquivalenceTableEntry</code>s,
	 * creates a table having contents of the file and returns it.
	 * If the file is not found, this method returns
	 * a new, empty table.
	 * @param file text file of entries
	 * @return table containing the text in the file
	 */
	public static EquivalenceTable read(File file) throws IOException {
		EquivalenceTable result = new EquivalenceTable();
		// A missing file yields an empty table instead of an exception.
		if(file.isFile()) {
			result.update(file);
		}
		return result;
	}

	/**
	 * Reads a byte input stream
	 * presenting <code>EquivalenceTableEntry</code>s,
	 * creates a table having contents of the stream and returns it.
	 * @param stream input stream of text
	 * @return table containing the text of the stream
	 * @throws IOException if a channel gets into trouble in reading
	 */
	public static EquivalenceTable read(InputStream stream) throws IOException {
		// update closes the reader, and closing an InputStreamReader also closes the stream.
		InputStreamReader reader = new InputStreamReader(stream);
		return read(reader);
	}

	/**
	 * Reads a character input stream
	 * presenting <code>EquivalenceTableEntry</code>s,
	 * creates a table having contents of the stream and returns it.
	 * @param reader input stream of text
	 * @return table containing the text of the stream
	 * @throws IOException if a channel gets into trouble in reading
	 */
	public static EquivalenceTable read(Reader reader) throws IOException {
		EquivalenceTable result = new EquivalenceTable();
		result.update(reader);
		return result;
	}

	/**
	 * Returns <code>true</code> if a <code>String</code>
	 * is considered as an acceptable atom type,
	 * <code>false</code> otherwise. An acceptable <code>String</code>
	 * is neither empty nor starts with '#'.
	 * @param type candidate of atom type
	 * @return <code>true</code> if the type is acceptable, <code>false</code> otherwise
	 */
	public static boolean isValidAtomType(String type) {

		if(type.equals(""))return false;

		if(type.startsWith("#"))return false;

		if(!type.startsWith("#"))return true;

		return false;
	}

	/**
	 * Returns associated EQT file which corresponds
	 * to the <code>ppffile</code>.
	 * This method only replaces the extension of the <code>ppffile</code>
	 * with <code>".eqt"</code> in the same directory.
	 * @param ppffile PPF file
	 * @return associated EQT file
	 */
	public static File getFileNameFromPPF(File ppffile) {

		String name = ppffile.getName();
		// Only the name changes; the directory of ppffile is kept.
		name = StringTool.removeExtName(name) + ".eqt";
		return new File(ppffile.getParentFile(), name);
	}

	/**
	 * Reads EQT data and store them
	 * into an array of entries.
	 * Lines starting with '#' are skipped.
	 * @param eqtfile EQT file
	 * @return array each element is a line of EQT file
	 */
	public static ArrayList<EquivalenceTableEntry> readArray(File eqtfile) throws IOException {

		FileReader reader = new FileReader(eqtfile);
		BufferedReader buffer = new BufferedReader(reader);
		ArrayList<EquivalenceTableEntry> result = new ArrayList<EquivalenceTableEntry>();
		String line;
		while((line=buffer.readLine())!=null) {
			line = line.trim();
			if(line.startsWith("#")) continue;
			result.add(new EquivalenceTableEntry(line));
		}
		buffer.close();
		return result;
	}

}
