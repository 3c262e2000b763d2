/*
 * Base for four-atom terms: check adds one error when an item lacks four types, and sort orders
 * positions 1 to 3 by type while position 0 stays fixed, moving the indices in ics along.
 */
package ff;

import java.util.ArrayList;

import tool.ErrorMessage;

/** A class for Rank 4 inner coordinates. 
*/
public abstract class FunctionFork0 extends ForceFieldFunction {

	public int check(ForceFieldItem k, ArrayList<Exception> error) {
		int c = super.check(k, error);
		if (k.atoms.length != 4) {
			error.add(new ErrorMessage("require 4 atom type in force field item "+k.toString()));
			c++;
		}
		return c;
	}

	public int getInnerCoordTerm() {
		return InnerCoordManager.IC_FORK0;
	}

	public int rank() {
		return 4;
	}

	public void sort(String[] atomTypes, int[] ics) {
		// This is a bubble sort over positions 1 to 3: for C,Z,A,M it gives C,A,M,Z.
		for (int i = 3; i > 1; i--) {
		for (int j = 1; j < i; j++) {
			if (atomTypes[j].compareTo(atomTypes[j + 1]) > 0) {
				String t = atomTypes[j]; atomTypes[j] = atomTypes[j + 1]; atomTypes[j + 1] = t;
				int t2 = ics[j]; ics[j] = ics[j + 1]; ics[j + 1] = t2;
			} 
		}
		}
	}
}
