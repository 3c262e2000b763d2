/*
 * Angle cross term pairing a bond with an angle. estimate gives one zero coefficient, and cross
 * appends the first constants of the bond item 0-1 and the angle item 0-1-2 from the same force
 * field. getItems lists each angle type sequence and its reverse.
 */
package ff;

import java.util.Iterator;
import java.util.TreeSet;

import mol.MolecularInterface;

/** Cross term for 3 body with one 2 body and one 3 body item
*/
class FunctionC_B_A extends FunctionAngle implements CrossFunction {

	public void estimate(ForceFieldItem it) {
		it.ks = new Parameter[1]; it.ks[0] = new Parameter(0.0);
		it.tag = "A";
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
			// The reversed sequence C-B-A is added next to A-B-C, so both orders appear in the
			// sorted result.
			ForceFieldItem item2 = new ForceFieldItem(term, new String[] {
				atoms[2], atoms[1], atoms[0] });
			set.add(item2);
		}
		ForceFieldItem[] result = new ForceFieldItem[set.size()];
		Iterator it = set.iterator();
		for (int i = 0; i < result.length; i++) result[i] = (ForceFieldItem)it.next();
		return result;
	}

	public void cross(ForceField ff, ForceFieldItem k) throws MissingForceFieldItem {
		// Widening happens only on a one-entry item; a missing bond or angle throws and leaves k
		// unchanged.
		if (k.ks.length == 1) {
			ForceFieldType type = ff.getType();
			int term = type.getBondTerm();
			Parameter[] ks = new Parameter[3];
			ForceFieldItem item = new ForceFieldItem(term, 
				new String[] { k.atoms[0], k.atoms[1] });
			int i = ff.indexOf(item);
			if (i == -1) throw new MissingForceFieldItem(item);
			ks[1] = ff.get(i).ks[0];
			// term switches from bond to angle here, so the second lookup uses three types under
			// the angle term.
			term = type.getAngleTerm();
			item = new ForceFieldItem(term, 
				new String[] { k.atoms[0], k.atoms[1], k.atoms[2] });
			i = ff.indexOf(item);
			if (i == -1) throw new MissingForceFieldItem(item);
			ks[2] = ff.get(i).ks[0];
			ks[0] = k.ks[0];
			k.ks = ks;
		}
	}

	public void sort(String[] atomtypes, int[] ics) {
	}

	public String unit(int index) {
		// The same unit string is returned for every index, including the two appended constants.
		return "kcal/mol*A*rad";
	}
}
