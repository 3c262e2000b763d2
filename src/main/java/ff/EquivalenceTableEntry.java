package ff;

import java.io.Serializable;

import dorreto.DatabaseEntry;

/**
 * The class <code>EquivalenceTableEntry</code> corresponds to each line
 * in the equivalence tables and holds the atom types as a
 * <code>String</code> array.
 */
public class EquivalenceTableEntry implements Serializable{

	private static final long serialVersionUID = 6110002186723248348L;
	
	public static final int NUMBER_OF_COLUMNS = 11;

	private String[] data;

	/**
	 * The field <code>tag</code> holds the tag following in the
	 * table line, which indicates the source of this entry.
	 */
	public String tag = "";

	/**
	 * The field <code>version</code> holds the version
	 * that corresponds to this line, 0 if not given.
	 */
	public int version = 0;

	/**
	 * Creates and returns a new, empty
	 * <code>EquivalenceTableEntry</code>.
	 */
	public EquivalenceTableEntry() {
		// data stays null, so get, getKey and toString throw NullPointerException on such an
		// entry.
		data = null;
	}

	/**
	 * Creates and returns a new
	 * <code>EquivalenceTableEntry</code>
	 * whose contents is indicated by specified <code>String</code>.
	 * The tokens in the line are delimited by spaces(regular expression 
	 * <code>\\s</code>), colons(<code>:</code>),
	 * semicolons(<code>;</code>), or commas(<code>,</code>),
	 * or their arbitrary combination
	 * (regular expression <code>(\\s|[:;,])+</code>).
	 * @param line <code>String</code> representation of an <code>EquivalenceTableEntry</code>
	 */
	public EquivalenceTableEntry(String line) {
		// The line is trimmed first, so leading spaces do not produce an empty key.
		this(line.trim().split("(\\s|[:;,])+"));
	}

	/**
	 * Creates and returns a new
	 * <code>EquivalenceTableEntry</code>
	 * whose fields are set 
	 * by specified <code>String</code> array.
	 * The key is equal to the 1st element of this array.
	 * If the array has fewer than 11 elements,
	 * the lack of elements is replaced by the 1st element.
	 * If possible, the 12th element is converted
	 * into the <code>version</code> field; otherwise it and
	 * subsequent elements are stored into the field <code>tag</code>
	 * with a ':' prepended.
	 * @param tokens array of fields
	 */
	public EquivalenceTableEntry(String[] tokens) {

		// Eleven columns plus one extra slot, which is always set to the empty string below.
		data = new String[NUMBER_OF_COLUMNS + 1];

		// Missing columns copy the key. For example, tokens "X Y" give Y in column 1 and X in
		// columns 2 to 10.
		if(tokens.length < NUMBER_OF_COLUMNS) {
			for(int i=0; i<tokens.length; i++) {
				data[i] = tokens[i].trim();
			}
			for(int i=tokens.length; i<NUMBER_OF_COLUMNS; i++) {
				data[i] = tokens[0].trim();
			}
		}else {
			for(int i=0; i<NUMBER_OF_COLUMNS; i++) {
				data[i] = tokens[i].trim();
			}
		}
		data[NUMBER_OF_COLUMNS] = "";

		// Tokens past column 10 are handled here. "Ver12" sets version to 12, and a "Ver" token
		// without a number throws NumberFormatException. The 12th token is otherwise tried as a
		// version and kept as the tag if that fails. Each later token replaces the tag, so only
		// the last one remains.
		for(int i=NUMBER_OF_COLUMNS; i<tokens.length; i++) {
			if(tokens[i].startsWith("Ver")) {
				version = Integer.parseInt(tokens[i].substring(3).trim());
			}else if(i == NUMBER_OF_COLUMNS){
				try {
					version = DatabaseEntry.parseVersion(tokens[i]);
				}catch(NumberFormatException error) {
					tag = ":" + tokens[i];
				}
			}else {
				tag = ":" + tokens[i];
			}
		}
	}

	/**
	 * Returns the key of the row.
	 * The key is a string and equal to the 1st column of the table.
	 * @return the key of the row
	 */
	public String getKey() {
		return data[0];
	}

	/**
	 * Gets the tag column of this entry.
	 * @return the tag
	 */
	public String getTag() {
		return tag;
	}

	/**
	 * Returns the <code>id</code>th
	 * value in this entry as a <code>String</code>.
	 * @param id column index to access
	 * @return <code>id</code>th value
	 */
	public String get(int id) {
		return data[id];
	}

	/**
	 * Replaces the <code>id</code>th value in this entry
	 * to the given <code>String</code>.
	 * @param id column index to replace
	 * @param newValue new value
	 */
	public void set(int id, String newValue) {
		data[id] = newValue;
	}

	/**
	 * Get the String representation of this entry.
	 * The format of the String is the same as a constructor parameter.
	 * @return string representation
	 */
	@Override
	public String toString() {

		String result = data[0] + ": ";

		for(int i=1; i<NUMBER_OF_COLUMNS; i++) {
			result += data[i] + "\t";
		}

		result += data[NUMBER_OF_COLUMNS];
		if(version > 0) {
			// Version 1002 prints as "1.2", and 1020 prints as "1.20".
			result += ":" + version/1000 + "." + version%1000;
		}
		result += ":" + tag;

		return result;
	}

	/**
	 * Returns a new <code>EquivalenceTableEntry</code>
	 * whose fields are set from specified <code>String</code>.
	 * The <code>String</code> is correspondent to
	 * a line in equivalence table and delimited by spaces, colons(:),
	 * semicolons(;), commas(,), or their arbitrary combination.
	 * @param line a line in the equivalence table
	 * @return new entry from the value
	 */
	public static EquivalenceTableEntry parse(String line) {
		return new EquivalenceTableEntry(line);
	}
}
