/*
 * Labels each atom with a hybridisation string ("sp", "sp2", "sp3", "s", "ion" or "???") from its
 * element and its total degree, where the degree counts explicit neighbours plus implicit
 * hydrogens.
 */
package ff;

import mol.Atom;
import mol.MolecularAlgorithm;
import mol.MolecularInterface;

public class TypingHybird extends TypingEngine {
	public String[] getTypes(MolecularInterface mol) {
		int[] orders = MolecularAlgorithm.getOrderOfAtoms(mol);
		int[] implicitH = MolecularAlgorithm.countImplicitHydrogen(mol);

		String[] result = new String[orders.length];

		for (int i = 0; i < orders.length; i++) {
			orders[i] += implicitH[i];

			Atom atomI = mol.getAtom(i);
			
			// Implicit hydrogens count toward degree. For example, carbon with three explicit
			// neighbours and one implicit H has degree 4, which gives "sp3".
			int degree = mol.degree(atomI) + implicitH[i];
			// Any element with no neighbours at all is "ion", before the element is checked.
			if (degree == 0) {
				result[i] = "ion";
			}

			else {
				String hy;
				switch (atomI.number()) {
				case 6: // ===== C
				case 14: // ==== Si
					switch (degree) {
					case 2:
						hy = "sp";
						break;
					case 3:
						hy = "sp2";
						break;
					case 4:
						hy = "sp3";
						break;
					default:
						hy = "???";
						break;
					}
					break;

				case 7: // ===== N
				case 15: // P
					switch (degree) {
					case 1:
						hy = "sp";
						break;
					case 2:
						hy = "sp2";
						break;
					// Degree 4 is accepted as sp3 for N and P, for example a four-coordinate
					// ammonium nitrogen.
					case 3:
					case 4:
						hy = "sp3";
						break;
					default:
						hy = "???";
						break;
					}
					break;

				case 8: // ===== O
				case 16: // S
					// One neighbour on O or S gives "sp2", as for a carbonyl oxygen; two or more
					// give "sp3".
					if (degree >= 2)
						hy = "sp3";
					else if (degree == 1)
						hy = "sp2";
					else
						hy = "???";
					break;

				case 1: // ==== H
				case 9: // ==== F
				case 17: // Cl
					if (degree == 1) hy = "s";
					else hy = "???";
					break;

				default:
					hy = "???";
					break;
				}

				result[i] = hy;
			}
		}

		return result;
	}

	public static final TypingHybird singleton = new TypingHybird();
}
