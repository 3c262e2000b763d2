/*
 * Extends a force field with an equivalence table. indexOf, remove, removeAll and retainAll look
 * an item up through the table's equal item, while insert compares items directly. compose hands
 * the molecule and this field to the table. Reading a file also loads the table from a path
 * derived from the force field file, and an I/O failure there leaves the table empty.
 */
package ff;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import mol.MolecularInterface;

import tool.ErrorMessage;

public class ForceFieldWithEquivalenceTable extends ForceField {

	public ForceFieldWithEquivalenceTable(String type) {
		super(type);
	}
	
	public ForceFieldWithEquivalenceTable(ForceField forceField, EquivalenceTable eqt){
		super(forceField.getType().getName(), forceField.iterator());
		this.eqt = eqt;
	}
	
	public int indexOf(ForceFieldItem item){
		// Returns the position of the item the table names as equal, not of the given item itself.
		return super.indexOf(eqt.getEqualItem(item));
	}
	
	public void insert(ForceFieldItem[] items){
		// An item is added only if plain lookup does not find it, so repeats within the array are
		// added once.
		for (int i=0;i<items.length;i++)
			if (super.indexOf(items[i]) == -1) super.add(items[i]);
	}
	
	public boolean remove(Object obj){
		int i = indexOf((ForceFieldItem)obj);
		if (i != -1){
			// i is an int, so this calls the index overload and does not recurse into
			// remove(Object).
			this.remove(i);
			return true;
		}
		return false;
	}
	
	public boolean removeAll(Collection c){
		boolean result = false;
		Iterator iterator = c.iterator();
		while (iterator.hasNext()){
			Object obj = iterator.next();
			// remove is evaluated before ||, so every element is tried even after one removal
			// succeeds.
			result = remove(obj) || result;
		}
		return result;
	}

	public boolean retainAll(Collection c){
		ArrayList list = new ArrayList();
		Iterator iterator = c.iterator();
		while (iterator.hasNext()){
			Object obj = iterator.next();
			if (obj instanceof ForceFieldItem)
				list.add(indexOf((ForceFieldItem)obj));
		}
		// Items whose index no element of c maps to are removed, from the end.
		boolean result = false;
		// Walking from the end keeps the indices still to be checked valid after each removal.
		for (int i = size() - 1; i >= 0; i--)
			if (!list.contains(i)) result = remove(i) || result;
		return result;
	}	
	
	public ForceField compose(MolecularInterface mol) throws ForceFieldError{
		return eqt.compose(mol, this);
	}
	
	private EquivalenceTable eqt = new EquivalenceTable();
	
	public static ForceFieldWithEquivalenceTable readWithEquivalenceTable(File file) throws ErrorMessage, IOException{
		ForceField forceField = ForceField.read(file);
		File eqtFile = EquivalenceTable.getFileNameFromPPF(file);
		EquivalenceTable eqt = new EquivalenceTable();
		try{
			eqt.update(eqtFile);
		}catch(IOException error){
			// a missing or unreadable table leaves the table empty
		}
		return new ForceFieldWithEquivalenceTable(forceField, eqt);
	}
	
	/**
	 * Hides ForceField.read, so reading through this class yields a force field that carries its
	 * table.
	 */
	public static ForceField read(File file) throws IOException, ErrorMessage{
		return ForceFieldWithEquivalenceTable.readWithEquivalenceTable(file);
	}
	
}
