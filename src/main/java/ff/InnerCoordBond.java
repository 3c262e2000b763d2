package ff;

import mol.MolecularInterface;

/**
 * Lists each bond as a pair of atom indices in bond order, so the result has countBonds*2 entries.
 */
class InnerCoordBond extends InnerCoordFunction {
	public int rank() { return 2; }
	public int[] setup(MolecularInterface mol) {
		int[] result = new int[size(mol)*rank()];
		int nBonds = mol.countBonds();
		for(int i=0; i<nBonds; i++) {
			result[i*2]   = mol.indexOf(mol.getBond(i).getAtom(0));
			result[i*2+1] = mol.indexOf(mol.getBond(i).getAtom(1));
		}
		return result;
	}
	public int size(MolecularInterface mol) {
		return mol.countBonds();
	}
}
