/*
 * Renames the atom types of a set of molecules to short names built from element symbol plus a
 * zero-padded number, and keeps only the force field items whose atom types all appear in those
 * molecules.
 */
package ff;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.TreeMap;

import mol.MolecularInterface;

public class ForceFieldTools {

	public static ArrayList<ForceFieldItem> resetAtomTypes(MolecularInterface[] mols, Collection<ForceFieldItem> items){
		// Maps each distinct type to its lower-case element symbol. The TreeMap keeps keys sorted,
		// so numbering follows type order, and if one type appears on atoms of different symbols
		// the last atom seen wins.
		TreeMap<String, String> types = new TreeMap<String, String>();
		for (int i=0;i<mols.length;i++){
			for (int j=0;j<mols[i].countAtoms();j++){
				types.put(mols[i].getAtom(j).getType(), mols[i].getAtom(j).symbol().toLowerCase());
			}
		}

		// Numbers are padded to the digit count of the type total: with 12 types, a carbon type
		// that sorts first becomes "c01".
		int n = Integer.toString(types.size()).length();
		int i=0;
		for (String typeKey: types.keySet()){
			i++;
			String newType = Integer.toString(i);
			for (int j=newType.length();j<n;j++) newType = "0" + newType;
			newType = types.get(typeKey) + newType;
			types.put(typeKey, newType);
		}

		ArrayList<ForceFieldItem> result = new ArrayList<ForceFieldItem>();
		Iterator<ForceFieldItem> itemIt = items.iterator();
		while (itemIt.hasNext()){
			ForceFieldItem item = itemIt.next();
			boolean hasAll = true;
			// Atom names are rewritten in place as they are checked, so an item dropped here may
			// keep new names for the atoms before its first unknown type.
			for (int j=0;j<item.atoms.length;j++) if (!types.containsKey(item.atoms[j])){
				hasAll = false;
				break;
			} else {
				item.atoms[j] = types.get(item.atoms[j]);
			}
			if (hasAll) result.add(item);
		}
		// The molecules are retyped last with the same mapping, so kept items and atoms use
		// matching names.
		for (i=0;i<mols.length;i++) for (int j=0;j<mols[i].countAtoms();j++){
			String type = types.get(mols[i].getAtom(j).getType());
			mols[i].getAtom(j).setType(type);
		}
		return result;		
	}
	
}
