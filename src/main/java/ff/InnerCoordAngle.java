package ff;

import mol.Atom;
import mol.MolecularInterface;

/**
 * Lists every bond angle as index triples (neighbour j, centre i, neighbour k), taking each
 * unordered pair of neighbours of each atom once.
 */
class InnerCoordAngle extends InnerCoordFunction {
	public int rank() { return 3; }
	public int[] setup(MolecularInterface mol) {
		return _setup(mol);
	}
	public int size(MolecularInterface mol) {
		return _size(mol);
	}
	private static int[] _setup(MolecularInterface mol) {
		// The array is sized from _size, so both methods must enumerate the same neighbour pairs;
		// index runs on across atoms.
		int[] result = new int[_size(mol)*3];
		int nAtoms = mol.countAtoms();
		for(int i=0, index=0; i<nAtoms; i++) {
			Atom atomI = mol.getAtom(i);
			int degree = mol.degree(mol.getAtom(i));
			for(int j=0; j<degree; j++) {
				for(int k=0; k<j; k++) {
					result[index++] = mol.indexOf(mol.getNeighborAtom(atomI, j));
					result[index++] = i;
					result[index++] = mol.indexOf(mol.getNeighborAtom(atomI, k));
				}
			}
		}
		return result;
	}
	private static int _size(MolecularInterface mol) {
		int result = 0;
		int nAtoms = mol.countAtoms();
		for(int i=0; i<nAtoms; i++) {
			int n = mol.degree(mol.getAtom(i));
			// An atom with n neighbours has n(n-1)/2 angles, so a degree-3 atom contributes 3.
			result += n*(n-1)/2;
		}
		return result;
	}

}
