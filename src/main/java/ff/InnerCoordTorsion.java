/*
 * Lists torsions as flat groups of four atom indices (a0, a1, a2, a3), one group per outer-atom
 * choice around each bond a1–a2. _size counts the groups with the same loops and skip rules that
 * _setup uses to fill them, so the two must change together.
 */
package ff;

import mol.Atom;
import mol.Bond;
import mol.MolecularInterface;

class InnerCoordTorsion extends InnerCoordFunction {
	public int rank() {return 4;}

	public int[] setup(MolecularInterface mol) {
		return _setup(mol);
	}

	public int size(MolecularInterface mol) {
		return _size(mol);
	}

	private static int[] _setup(MolecularInterface mol) {
		int[] result = new int[_size(mol) * 4];
		int index = 0;
		
		int nBond = mol.countBonds();
		for (int i = 0; i < nBond; i++) {
			Bond bond = mol.getBond(i);
			Atom atomI = bond.getAtom(0);
			Atom atomII = bond.getAtom(1);
			int i1 = mol.indexOf(atomI);
			int i2 = mol.indexOf(atomII);
			int d1 = mol.degree(atomI);
			int d2 = mol.degree(atomII);
			for (int j = 0; j < d1; j++) {
				for (int k = 0; k < d2; k++) {
					Atom atom0 = mol.getNeighborAtom(atomI, j);
					Atom atom3 = mol.getNeighborAtom(atomII, k);
					// Skips a neighbour that is the other end of the central bond itself.
					if (atom0 == atomII || atom3 == atomI)
						continue;
					// Both outer atoms being the same atom would close a three-membered ring, so
					// no torsion is formed.
					if (atom0 == atom3)
						continue;
					// An outer atom bonded to both central atoms forms a triangle, so the
					// combination is dropped.
					if (mol.getBond(atom0, atomII) != null
							|| mol.getBond(atom3, atomI) != null)
						continue;
					
					result[index++] = mol.indexOf(atom0);
				    result[index++] = i1;
				    result[index++] = i2;
				    result[index++] = mol.indexOf(atom3);
				}
			}
		}
		
		return result;
	}

	private static int _size(MolecularInterface mol) {
		int result = 0;
		
		int nBond = mol.countBonds();
		for (int i = 0; i < nBond; i++) {
			Bond bond = mol.getBond(i);
			Atom atomI = bond.getAtom(0);
			Atom atomII = bond.getAtom(1);
			int d1 = mol.degree(atomI);
			int d2 = mol.degree(atomII);
			// Each bond gives degree(I) × degree(II) combinations. For ethane's C–C bond that is 4
			// × 4 = 16; the 4 with C2 as a0, the 4 with C1 as a3, and the 1 overlap leave 16 − 7 =
			// 9 torsions.
			for (int j = 0; j < d1; j++) {
				for (int k = 0; k < d2; k++) {
					Atom atom0 = mol.getNeighborAtom(atomI, j);
					Atom atom3 = mol.getNeighborAtom(atomII, k);
					if (atom0 == atomII || atom3 == atomI)
						continue;
					if (atom0 == atom3)
						continue;
					if (mol.getBond(atom0, atomII) != null
							|| mol.getBond(atom3, atomI) != null)
						continue;
					
					result ++;
				}
			}
		}
		
		return result;
	}
}
