package ff;

import mol.MolecularInterface;

class InnerCoordAtom extends InnerCoordFunction {
	public int rank() { return 1; }
	public int[] setup(MolecularInterface mol) {
		// One index per atom, in the order mol lists its atoms.
		int[] result = new int[size(mol)*rank()];
		for(int i=0; i<result.length; i++) {
			result[i] = i;
		}
		return result;
	}
	public int size(MolecularInterface mol) {
		return mol.countAtoms();
	}
}
