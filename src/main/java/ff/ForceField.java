/*
 * Holds the parameter items of one force field in a list that is re-sorted after every insertion,
 * so the binary searches in indexOf, contains and range stay valid. Items are found by term and
 * atom types, or by the atom types of consecutive entries of a molecule's index array. range gives
 * the half-open index span of one term, which count and fixTerm use. Reading, writing, building
 * and checking against a molecule are delegated to the ForceFieldManager singleton, and the type
 * string is the name it resolves. Implementing Collection lets the items be handled with the
 * standard collection methods.
 */
package ff;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.Serializable;
import java.io.StringWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.TreeSet;

import mol.MolecularInterface;

import tool.ErrorMessage;

public class ForceField implements Collection<ForceFieldItem>, Serializable
{
	/**
	 * Constructor
	 */
	public ForceField(String type)
	{
		this.type = type;
	}

	public ForceField(String type, ForceFieldItem[] items)
	{
		this.type = type;
		insert(items);
	}

	public ForceField(String type, Iterator<ForceFieldItem> it)
	{
		this.type = type;
		while (it.hasNext())
		{
			ForceFieldItem item = it.next();
			data.add(item);
		}
		// Items are appended unsorted and sorted once at the end, rather than once per item as add
		// does.
		Collections.sort(data);
	}

	public ForceFieldType getType()
	{
		// The type is kept as a name and looked up in the manager on each call.
		return ForceFieldManager.getInstance().getType(type);
	}

	/**
	 * Secondary program logic
	 */
	public int indexOf(ForceFieldItem item)
	{
		// Binary search needs data sorted in the items' natural order, which every insertion path
		// restores. A negative result (not found) maps to -1.
		int result = Collections.binarySearch(data, item);
		if (result < 0 || result >= size())
			result = -1;
		return result;
	}

	public int indexOf(int term, String[] atoms)
	{
		// Builds a probe item from the term and atom types; a match depends on how ForceFieldItem
		// compares items, not on identity.
		ForceFieldItem item = new ForceFieldItem(term, atoms);
		return indexOf(item);
	}

	public int indexOf(int term, String atom1)
	{
		String[] atoms =
		{ atom1 };
		return indexOf(term, atoms);
	}

	public int indexOf(int term, String atom1, String atom2)
	{
		String[] atoms =
		{ atom1, atom2 };
		return indexOf(term, atoms);
	}

	public int indexOf(int term, String atom1, String atom2, String atom3)
	{
		String[] atoms =
		{ atom1, atom2, atom3 };
		return indexOf(term, atoms);
	}

	public int indexOf(int term, String atom1, String atom2, String atom3,
			String atom4)
	{
		String[] atoms =
		{ atom1, atom2, atom3, atom4 };
		return indexOf(term, atoms);
	}

	public int indexOf(int term, MolecularInterface mol1, int[] ics, int index)
	{
		// The term's function rank gives how many atoms it spans, and their types come from
		// consecutive ics entries. For example, rank 3 and index 6 read atoms ics[6], ics[7] and
		// ics[8].
		int rank = ForceFieldManager.getInstance().getFunction(term).rank();
		String[] atoms = new String[rank];
		for (int i = 0; i < rank; i++)
			atoms[i] = mol1.getAtom(ics[index + i]).getType();
		return indexOf(term, atoms);
	}

	public void insert(ForceFieldItem[] items)
	{
		for (int i = 0; i < items.length; i++)
			data.add(items[i]);
		// Sorting once after the batch restores the binary-search order.
		Collections.sort(data);
	}

	public int size()
	{
		return data.size();
	}

	public ForceFieldItem get(int index)
	{
		return data.get(index);
	}
	
	public int[] getAllTerms()
	{
		int n=size();
		
		// The TreeSet drops repeats and orders terms ascending, so items with terms 3, 1, 3 give
		// [1, 3].
		TreeSet<Integer> set=new TreeSet<Integer>();
		for (int i=0;i<n;i++)
			set.add(new Integer(get(i).term));
		
		int[] result=new int[set.size()];
		Iterator<Integer> it=set.iterator();
		for (int i=0;i<result.length;i++)
			result[i]=it.next().intValue();
		return result;
	}

	public Iterator<ForceFieldItem> iterator()
	{
		return data.iterator();
	}

	public int[] range(int term)
	{
		// Probes for term and for term+1 give their positions in the sorted list, found or
		// insertion point. The result is the half-open span [start, end): start 4 and end 9 mean
		// items 4 to 8.
		ForceFieldItem item = new ForceFieldItem(term);
		int start = Collections.binarySearch(data, item);
		// A negative search result -(p+1) encodes insertion point p; for example, -5 means
		// position 4.
		if (start < 0)
			start = -(start+1);
		
		item.term++;
		int end = Collections.binarySearch(data, item);
		if (end < 0)
			end = -(end+1);
		
		return new int[]
		{ start, end };
	}

	public int count(int term)
	{
		int[] range = range(term);
		// Zero when no items fall in the term's span.
		return range[1] - range[0];
	}

	public boolean add(ForceFieldItem item)
	{
		// Re-sorts the whole list on each single add; addAll and insert sort only once per batch.
		data.add(item);
		Collections.sort(data);
		return true;
	}

	public boolean addAll(Iterator<? extends ForceFieldItem> it)
	{
		// Returns true only if at least one item was added; an empty source changes nothing and
		// returns false.
		boolean result = false;
		while (it.hasNext())
		{
			ForceFieldItem item = it.next();
			result = true;
			data.add(item);
		}
		if (result)
			Collections.sort(data);
		return result;
	}

	public boolean addAll(ForceFieldItem[] items)
	{
		boolean result = false;
		for (int i = 0; i < items.length; i++)
		{
			result = true;
			data.add(items[i]);
		}
		if (result)
			Collections.sort(data);
		return result;
	}
	
	public void clear()
	{
		data.clear();
	}

	public boolean contains(Object object)
	{
		if (object instanceof ForceFieldItem)
		{
			if (indexOf((ForceFieldItem) object) != -1)
				return true;
			else
				return false;
		}
		else
			return false;
	}

	public boolean isEmpty()
	{
		return data.isEmpty();
	}

	public boolean remove(int i)
	{
		data.remove(i);
		if (i >= 0 && i <= data.size())
			return true;
		else
			return false;
	}
	
	public boolean remove(Object object)
	{
		return data.remove(object);
	}

	public Object[] toArray()
	{
		return data.toArray();
	}

	/**
	 * Input/output manipulations.
	 */
	public static ForceField read(InputStream stream) throws IOException,
			ErrorMessage
	{
		// Closing the reader here also closes the given stream.
		Reader reader = new InputStreamReader(stream);
		ForceField result = read(reader);
		reader.close();
		return result;
	}

	public static ForceField read(File file) throws IOException, ErrorMessage
	{
		try (FileReader reader = new FileReader(file)) {
			return read(reader);
		}
	}

	public static ForceField read(Reader reader) throws IOException,
			ErrorMessage
	{
		// Parsing is delegated to the manager singleton.
		return ForceFieldManager.getInstance().read(reader);
	}

	public void write(File file) throws IOException
	{
		try (FileWriter writer = new FileWriter(file)) {
			write(writer);
		}
	}

	public void write(Writer writer) throws IOException
	{
		ForceFieldManager.getInstance().write(writer, this);
	}

	/**
	 * Force field manipulations.
	 */
	public void makeup(MolecularInterface mol)
	{
		ForceFieldManager.getInstance().makeup(mol, this);
	}

	public void addTerm(MolecularInterface mol, int term)
	{
		ForceFieldManager.getInstance().addTerm(mol, this, term);
	}

	public static ForceField getEmptyForceField(String type, MolecularInterface mol) throws ForceFieldError
	{
		return ForceFieldManager.getInstance().getEmptyForceField(type, mol);
	}

	public static ForceField estimate(String type, MolecularInterface mol) throws ForceFieldError
	{
		return ForceFieldManager.getInstance().estimate(type, mol);
	}

	public void cross() throws MissingForceFieldItem
	{
		ForceFieldManager.getInstance().cross(this);
	}

	public void combine() throws MissingForceFieldItem
	{
		ForceFieldManager.getInstance().combine(this);
	}

	public ForceFieldItem[] getMissingItems(MolecularInterface mol)
	{
		return ForceFieldManager.getInstance().getMissingItems(mol, this);
	}

	public void checkCoverage(MolecularInterface mol)
			throws MissingForceFieldItem
	{
		ForceFieldManager.getInstance().checkCoverage(mol, this);
	}

	/**
	 * Overridden methods
	 */
	public Object clone()
	{
		// Each item is cloned into a fresh list. The source is already sorted, so the copy needs
		// no re-sort.
		ForceField result = new ForceField(type);
		result.data = new ArrayList<ForceFieldItem>();
		
		for (int i = 0; i < data.size(); i++)
			result.data.add((ForceFieldItem) data.get(i).clone());
		return result;
	}

	public String toString()
	{
		try
		{
			// Renders through the same write path used for files; an IOException yields null
			// instead of a string.
			StringWriter writer = new StringWriter();
			write(writer);
			writer.close();
			return writer.getBuffer().toString();
		}
		catch (IOException error)
		{
			return null;
		}
	}

	public void removeAutoPar()
	{
		// Items tagged 'A' are gathered first and removed afterwards, because removing from the
		// list while iterating it would break the iterator.
		ArrayList<ForceFieldItem> list=new ArrayList<ForceFieldItem>();
		Iterator<ForceFieldItem> it = iterator();
		while (it.hasNext())
		{
			ForceFieldItem item=it.next();
			if (item.tag.equals("A"))
				list.add(item);
		}
		removeAll(list);
	}
	
	public void fixAll()
	{
		Iterator<ForceFieldItem> it = iterator();
		while (it.hasNext())
		{
			ForceFieldItem item=it.next();
			item.fix();
		}
	}
	
	public void fixTerm(int term)
	{
		// Only the items inside the term's span are fixed.
		int[] bounds=range(term);
		for (int i=bounds[0];i<bounds[1];i++)
		{
			ForceFieldItem item=get(i);
			item.fix();
		}
	}

	public boolean addAll(Collection<? extends ForceFieldItem> items)
	{
		return addAll(items.iterator());
	}

	public boolean containsAll(Collection<?> items)
	{
		return data.containsAll(items);
	}
	
	public boolean removeAll(Collection<?> items)
	{
		return data.removeAll(items);
	}

	public boolean retainAll(Collection<?> items)
	{
		return data.retainAll(items);
	}

	public <T> T[] toArray(T[] array)
	{
		return data.toArray(array);
	}
	
	public static String peekType(File filename) throws IOException, ErrorMessage
	{
		FileReader reader = new FileReader(filename);
		BufferedReader buffer=new BufferedReader(reader);
		String line;
		// Scans to the first '#PROTOCOL =' line and returns the trimmed text after its '='. If no
		// such line exists, line ends as null and an ErrorMessage is thrown.
		while ((line=buffer.readLine())!=null)
			if (line.startsWith("#PROTOCOL ="))
			{
				line=line.substring(line.indexOf('=')+1).trim();
				break;
			}
		buffer.close();
		if (line==null)
			throw new ErrorMessage(filename+" is not a valid ppf file!");
		return line;
	}

	public static ArrayList<ForceFieldItem> readArray(File filename) throws IOException 
	{
		FileReader reader = new FileReader(filename);
		BufferedReader buffer=new BufferedReader(reader);
		
		// read format type
		String type=null;
		String line;
		while ( (line=buffer.readLine())!=null)
			if (line.startsWith("#PROTOCOL ="))
			{
				// The protocol type is only checked for presence; it is not returned with the
				// items.
				type=line.substring(line.indexOf('=')+1).trim();
				break;
			}
		if (type==null)
		{
			buffer.close();
			throw new ErrorMessage("This is not a recognized force field file.");
		}
		
		ArrayList<ForceFieldItem> items = new ArrayList<ForceFieldItem>();
		// Each line after the protocol line is parsed, and lines that yield no item (null) are
		// skipped.
		while ( (line=buffer.readLine())!=null)
		{
			ForceFieldItem item=ForceFieldItem.parse(line, true);
			if (item!=null)
				items.add(item);
		}
		buffer.close();
		return items;
	}

	/**
	 * Class data.
	 */
	public String type;
	
	/**
	 * The list stays in sorted order, because every method that inserts items re-sorts before
	 * returning.
	 */
	private ArrayList<ForceFieldItem> data = new ArrayList<ForceFieldItem>();

	// unique identifier used to check serialization compatibility
	private static final long serialVersionUID = 3947565164377054080L;
}
