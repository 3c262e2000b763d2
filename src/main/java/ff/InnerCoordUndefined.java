/*
 * Placeholder term of rank 0 that yields no entries: an empty array and size 0.
 */
package ff;

import mol.MolecularInterface;

class InnerCoordUndefined extends InnerCoordFunction {
	public int rank() {return 0;}

	public int[] setup(MolecularInterface mol) {
		return new int[0];
	}

	public int size(MolecularInterface mol) {
		return 0;
	}
}
