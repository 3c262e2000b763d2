package ff;

import java.util.ArrayList;

import tool.ErrorMessage;

/**
 * Base for four-atom torsion functions. It requires exactly four atom types, uses the torsion
 * inner coordinate, and makes a torsion's direction canonical.
 */
public abstract class FunctionTorsion extends ForceFieldFunction {


	public int check(ForceFieldItem item, ArrayList<Exception> error) {
		int result = super.check(item,error);
		if(item.atoms.length!=4) {
			error.add(new ErrorMessage("require 4 atom type in force field item "+item.toString()));
			result++;
		}
		return result;
	}
	public int getInnerCoordTerm() { return InnerCoordManager.IC_TORSION; }

	public int rank() { return 4;}


	public void sort(String[] atomTypes, int[] ics) {
		// Reverses the types when the first sorts after the last, or when the ends are equal and
		// the second sorts after the third. For example, D,C,B,A becomes A,B,C,D.
		int ii = atomTypes[0].compareTo(atomTypes[3]);
		if(ii>0 || (ii==0 && atomTypes[1].compareTo(atomTypes[2])>0)) {
			String t = atomTypes[0];
			atomTypes[0] = atomTypes[3];
			atomTypes[3] = t;
			t = atomTypes[1];
			atomTypes[1] = atomTypes[2];
			atomTypes[2] = t;
		}
	}
}
