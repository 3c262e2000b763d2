package ff;

import mol.MolecularInterface;

class InnerCoordUndefined extends InnerCoordFunction {
	public int rank() {return 0;}

	public int[] setup(MolecularInterface mol) {
		int[] result = new int[0];
		return result;
	}

	public int size(MolecularInterface mol) {
		return 0;
	}
}
