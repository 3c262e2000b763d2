/*
 * Fork cross term on the IC_FORK1 coordinate. estimate gives one zero coefficient, and cross
 * widens it with the first constants of the angle items 0-1-2 and 0-1-3. getItems lists the
 * distinct type sequences a molecule needs, and sort orders only the last two types.
 */
package ff;

import java.util.Iterator;
import java.util.TreeSet;

import mol.MolecularInterface;

/** Cross term for 4 body with two 3 body items
*/
class FunctionC_A_A extends FunctionFork1 implements CrossFunction {

	public void estimate(ForceFieldItem it) {
		it.ks = new Parameter[1]; it.ks[0] = new Parameter(0.0);
		it.tag = "A";
	}

	public String unit(int index) {
		String[] s = { "kcal/mol/rad**2", "rad", "rad" };
		return s[index];
	}

	public void cross(ForceField ff, ForceFieldItem k) throws MissingForceFieldItem {
		// Only a one-entry item is widened; a missing angle item throws before k.ks is replaced,
		// so k keeps its single entry.
		if (k.ks.length == 1) {
			ForceFieldType type = ff.getType();
			int term = type.getAngleTerm();
			Parameter[] ks = new Parameter[3];
			ForceFieldItem item = new ForceFieldItem(term, 
				new String[] { k.atoms[0], k.atoms[1], k.atoms[2] });
			int i = ff.indexOf(item);
			if (i == -1) throw new MissingForceFieldItem(item);
			ks[1] = ff.get(i).ks[0];
			// The second angle keeps atoms 0 and 1 and takes atom 3 in place of atom 2, so both
			// angles have atom 1 in the middle.
			item = new ForceFieldItem(term, 
				new String[] { k.atoms[0], k.atoms[1], k.atoms[3] });
			i = ff.indexOf(item);
			if (i == -1) throw new MissingForceFieldItem(item);
			ks[2] = ff.get(i).ks[0];
			ks[0] = k.ks[0];
			k.ks = ks;
		}
	}

	public void sort(String[] atomtypes, int[] ics) {
		// For types A,B,D,C this gives A,B,C,D with ics swapped to match; positions 0 and 1 never
		// move.
		if (atomtypes[2].compareTo(atomtypes[3]) > 0) {
			String temp = atomtypes[2]; atomtypes[2] = atomtypes[3]; atomtypes[3] = temp;
			int t = ics[2]; ics[2] = ics[3]; ics[3] = t;
		}
	}

	public ForceFieldItem[] getItems(int term, MolecularInterface mol) {
		TreeSet set = new TreeSet();
		int icTerm = getInnerCoordTerm();
		int[] ics = InnerCoordManager.getInstance().getFunction(icTerm).setup(mol);
		int r = rank();
		for (int i  = 0; i < ics.length; i += r) {
			String[] atoms = new String[r];
			for (int j = 0; j < r; j++) {
				atoms[j] = mol.getAtom(ics[i + j]).getType();
			}
			ForceFieldItem item1 = new ForceFieldItem(term, atoms);
			set.add(item1);
			// Beside the sequence as found, item2 exchanges positions 0 and 2, and item3 puts atom
			// 3 first, atom 0 third and atom 2 last; the TreeSet drops repeats.
			ForceFieldItem item2 = new ForceFieldItem(term, new String[] {
				atoms[2], atoms[1], atoms[0], atoms[3] });
			set.add(item2);
			ForceFieldItem item3 = new ForceFieldItem(term, new String[] {
				atoms[3], atoms[1], atoms[0], atoms[2] });
			set.add(item3);

		}
		ForceFieldItem[] result = new ForceFieldItem[set.size()];
		Iterator it = set.iterator();
		for (int i = 0; i < result.length; i++) result[i] = (ForceFieldItem)it.next();
		return result;
	}
}
