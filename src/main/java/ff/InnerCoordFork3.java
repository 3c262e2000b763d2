package ff;

import mol.Atom;
import mol.MolecularInterface;

/**
 * Lists each atom with exactly three neighbours as four indices: neighbours 0, 1 and 2, with the
 * centre last.
 */
class InnerCoordFork3 extends InnerCoordFunction {
	public int rank() { return 4; }
	public int[] setup(MolecularInterface mol) {
		// The size is counted with the same degree-3 filter as the loop, so the array is filled
		// exactly.
		int[] result = new int[size(mol)*rank()];
		int nAtoms = mol.countAtoms();
		for(int i=0, index=0; i<nAtoms; i++) {
			Atom atomI = mol.getAtom(i);
			if(mol.degree(mol.getAtom(i))==3) {
				result[index++] = mol.indexOf(mol.getNeighborAtom(atomI, 0));
				result[index++] = mol.indexOf(mol.getNeighborAtom(atomI, 1));
				result[index++] = mol.indexOf(mol.getNeighborAtom(atomI, 2));
				result[index++] = mol.indexOf(atomI);
			}
		}
		return result;
	}
	public int size(MolecularInterface mol) {
		int result = 0;
		int nAtoms = mol.countAtoms();
		for(int i=0; i<nAtoms; i++) {
			if(mol.degree(mol.getAtom(i))==3) result++;
		}
		return result;
	}

}
