/*
 * Torsion cross term whose estimate sets six zero coefficients; cross appends the first constants
 * of the angle items 0-1-2 and 1-2-3 as entries six and seven. getItems gathers each torsion type
 * sequence in the molecule and its reverse into a sorted set without repeats.
 */
package ff;

import java.util.Iterator;
import java.util.TreeSet;

import mol.MolecularInterface;

/** Cross term for 4 body with two 3 body items
*/
class FunctionC_A_T extends FunctionTorsion implements CrossFunction {

	public void estimate(ForceFieldItem it) {
		it.ks = new Parameter[6]; 
		it.ks[0] = new Parameter(0.0);
		it.ks[1] = new Parameter(0.0);
		it.ks[2] = new Parameter(0.0);
		it.ks[3] = new Parameter(0.0);
		it.ks[4] = new Parameter(0.0);
		it.ks[5] = new Parameter(0.0);
		it.tag = "A";
	}

	public String unit(int index) {
		// The eight units match the array after cross: six per-radian coefficients, then the two
		// angle constants in rad.
		String[] s = { "kcal/mol/rad", "kcal/mol/rad", "kcal/mol/rad", "kcal/mol/rad", 
			"kcal/mol/rad", "kcal/mol/rad", "rad", "rad" 
		};
		return s[index];
	}

	public void cross(ForceField ff, ForceFieldItem k) throws MissingForceFieldItem {
		// Only a six-entry item is widened, so a repeated call does nothing; a missing angle
		// throws before k.ks changes.
		if (k.ks.length == 6) {
			ForceFieldType type = ff.getType();
			int term = type.getAngleTerm();
			Parameter[] ks = new Parameter[8];
			ForceFieldItem item = new ForceFieldItem(term, 
				new String[] { k.atoms[0], k.atoms[1], k.atoms[2] });
			int i = ff.indexOf(item);
			if (i == -1) throw new MissingForceFieldItem(item);
			ks[6] = ff.get(i).ks[0];
			item = new ForceFieldItem(term, 
				new String[] { k.atoms[1], k.atoms[2], k.atoms[3] });
			i = ff.indexOf(item);
			if (i == -1) throw new MissingForceFieldItem(item);
			ks[7] = ff.get(i).ks[0];
			ks[0] = k.ks[0]; ks[1] = k.ks[1];
			ks[2] = k.ks[2]; ks[3] = k.ks[3];
			ks[4] = k.ks[4]; ks[5] = k.ks[5];
			k.ks = ks;
		}
	}

	/**
	 * The empty body keeps the order from setup; getItems covers the reversed order by listing it
	 * as a separate item.
	 */
	public void sort(String[] atomtypes, int[] ics) {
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
			// For types A,B,C,D both A-B-C-D and D-C-B-A enter the set.
			ForceFieldItem item2 = new ForceFieldItem(term, new String[] {
				atoms[3], atoms[2], atoms[1], atoms[0] });
			set.add(item2);
		}
		// The TreeSet iterator yields items in ascending order, so the returned array is sorted.
		ForceFieldItem[] result = new ForceFieldItem[set.size()];
		Iterator it = set.iterator();
		for (int i = 0; i < result.length; i++) result[i] = (ForceFieldItem)it.next();
		return result;
	}
}
