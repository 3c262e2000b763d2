package ff;

import mol.MolecularInterface;

/**
 * Turns the end atoms of every torsion into unique atom pairs, packed into one int for
 * de-duplication.
 */
class InnerCoordAtomPair14 extends InnerCoordTorsion {
	public int rank() { return 2; }
	public int[] setup(MolecularInterface mol) {
		assert(mol.countAtoms()<Math.pow(2,15));
		int[] result = super.setup(mol);
		for(int i=0, j=0; i<result.length; i+=4, j++) {
			// Writes packed (min<<16)+max into slot j, which trails i/4, so unread torsions are
			// never overwritten before use.
			int min = result[i]<result[i+3] ? result[i] : result[i+3];
			int max = result[i]<result[i+3] ? result[i+3] : result[i];
			result[j] = (min<<16) + max;
		}
		return removeDuplicate(result, result.length/4);

	}
	public int size(MolecularInterface mol) {
		return setup(mol).length/2;
	}
}
