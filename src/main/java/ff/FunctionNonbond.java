/*
 * Supplies the shared behaviour of the one- and two-atom-type force field functions. check()
 * validates the number of atom types. getItems() builds one item per distinct atom type found in a
 * molecule. sort() puts a type pair in canonical order.
 */
package ff;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeSet;

import mol.MolecularInterface;

import tool.ErrorMessage;

public abstract class FunctionNonbond extends ForceFieldFunction {

	/**
	 * Returns the error count from the base check, plus one if the item has neither 1 nor 2 atom
	 * types.
	 */
	public int check(ForceFieldItem item, ArrayList<Exception> error) {
		int result = super.check(item,error);
		if(item.atoms.length!=1 && item.atoms.length!=2) {
			error.add(new ErrorMessage("Require 1 or 2 atom types in force field item "+item.toString()));
			result++;
		}
		return result;
	}

	public ForceFieldItem[] getItems(int term, MolecularInterface mol) {
		// The TreeSet drops duplicates, so a molecule with types C, C, H gives two items, in the
		// order set by ForceFieldItem's comparison.
		TreeSet<ForceFieldItem> set = new TreeSet<ForceFieldItem>();
		int nAtoms = mol.countAtoms();
		for(int i=0; i<nAtoms; i++)
			set.add(new ForceFieldItem(term, new String[]{mol.getAtom(i).getType()}));
		ForceFieldItem[] result = new ForceFieldItem[set.size()];
		Iterator<ForceFieldItem> it = set.iterator();
		for(int i=0; i<result.length; i++) 
			result[i] = it.next();
		return result;
	}
	public int rank() { return 2; }

	public int getInnerCoordTerm() { return InnerCoordManager.IC_NONBOND; }

	public void sort(String[] atomtypes, int[] ics) {
		// Swaps the types only when there are two of them and the first sorts after the second,
		// and swaps the matching ics entries with them.
		if(atomtypes.length>1 && atomtypes[0].compareTo(atomtypes[1])>0) {
			String temp = atomtypes[0];
			atomtypes[0] = atomtypes[1];
			atomtypes[1] = temp;
			int tt = ics[0];
			ics[0] = ics[1];
			ics[1] = tt;
		}
	}
}
