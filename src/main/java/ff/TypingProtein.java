/*
 * Allocates one type slot per atom, then scans the heavy-atom view of the molecule for carbons
 * with exactly three heavy neighbours and counts how many of those neighbours are carbon, nitrogen
 * or oxygen.
 */
package ff;

import mol.Atom;
import mol.MolecularAlgorithm;
import mol.MolecularInterface;

public class TypingProtein extends TypingEngine {
	public String[] getTypes(MolecularInterface mol) {
		String[] result = new String[mol.countAtoms()];

		MolecularInterface heavyAtoms = MolecularAlgorithm.getHeavyAtoms(mol);

		int nAtoms = heavyAtoms.countAtoms();
		for (int i = 0; i < nAtoms; i++) {
			Atom aI = heavyAtoms.getAtom(i);
			if (aI.number() == 6 && heavyAtoms.degree(aI) == 3) {
				int nC = 0, nO = 0, nN = 0;
				// The degree test above guarantees exactly three neighbours, so indices 0 to 2 are
				// valid.
				for (int j = 0; j < 3; j++) {
					Atom aJ = heavyAtoms.getNeighborAtom(aI, j);
					switch (aJ.number()) {
					case 6: // C
						nC++;
						break;

					case 7: // N
						nN++;
						break;

					case 8: // O
						nO++;
						break;

					default:
						break;
					}
				}

				
			}
		}

		return result;
	}
}
