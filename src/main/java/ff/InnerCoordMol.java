/*
 * Rank-1 term that yields one whole-molecule entry, holding index 0, when the molecule has atoms;
 * otherwise setup gives null and size gives 0.
 */
package ff;

import mol.MolecularInterface;

class InnerCoordMol extends InnerCoordFunction {

    public int rank() { return 1; } 
	
	public int[] setup(MolecularInterface mol) {
		if (mol.countAtoms()>0)
			return new int[1];
		else
			return null;
	}
	
	public int size(MolecularInterface mol) {
		return mol.countAtoms()>0?1:0;
	}
}
