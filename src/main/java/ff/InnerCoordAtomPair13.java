package ff;

import mol.MolecularInterface;

/**
 * Turns the end atoms of every angle into unique atom pairs two bonds apart, packed into one int
 * for de-duplication.
 */
class InnerCoordAtomPair13 extends InnerCoordAngle {
	public int rank() { return 2; }
	public int[] setup(MolecularInterface mol) {
		assert(mol.countAtoms()<Math.pow(2,15));
		int[] result = super.setup(mol);
		for(int i=0, j=0; i<result.length; i+=3, j++) {
			// For ends 3 and 1, min=1 and max=3 give (1<<16)+3=65539. The assert keeps each index
			// within 16 bits. Writing at j never overwrites an unread triple, because j is at most
			// i/3.
			int min = result[i]<result[i+2] ? result[i] : result[i+2];
			int max = result[i]<result[i+2] ? result[i+2] : result[i];
			result[j] = (min<<16) + max;
		}
		return removeDuplicate(result, result.length/3);

	}
	public int size(MolecularInterface mol) {
		return setup(mol).length/2;
	}
}
