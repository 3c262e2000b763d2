/*
 * Lists atom pairs (i, j) with i < j for which none of hasBond, hasAngle or hasTorsion holds, as a
 * flat array of two indices per pair.
 */
package ff;

import mol.Atom;
import mol.MolecularInterface;

class InnerCoordNonbond extends InnerCoordFunction {
	
	public int rank() { return 2; }

	public int[] setup(MolecularInterface mol) {
		// size repeats the same double loop to fix the array length, so both pair tests must stay
		// identical. With five atoms, the loops test 10 candidate pairs.
		int[] result = new int[size(mol) * rank()];
		int n = 0;
		
		int nAtoms = mol.countAtoms();
		for (int i = 0; i < nAtoms; i++)
			for (int j = i + 1; j < nAtoms; j++) {
				Atom ai = mol.getAtom(i);
				Atom aj = mol.getAtom(j);
				if (!hasBond(mol, ai, aj)
						&& !hasAngle(mol, ai, aj)
						&& ! hasTorsion(mol, ai, aj)) {
					result[n++] = i;
					result[n++] = j;
				}
			}
		if (n != result.length) System.out.println("Shit");
		return result;
	}

	public int size(MolecularInterface mol) {
		int n = 0;
		
		int nAtoms = mol.countAtoms();
		for (int i = 0; i < nAtoms; i++)
			for (int j = i + 1; j < nAtoms; j++) {
				Atom ai = mol.getAtom(i);
				Atom aj = mol.getAtom(j);
				if (!hasBond(mol, ai, aj)
						&& !hasAngle(mol, ai, aj)
						&& ! hasTorsion(mol, ai, aj)) {
					n ++;
				}
			}
		return n;
	}
}
