/*
 * Builds small molecules from generated MDL V2000 text. It checks that bond-order guessing
 * terminates, that SMILES do not depend on the atom numbering, and two SMILES output rules: an
 * explicit hydrogen on a charged aromatic carbon, and ring numbers from ten upward.
 */
package mol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

import mol.io.MDLMolReader;

class BondOrderAndSmilesTest {
	/**
	 * Counts fill the 3-wide header fields, atoms sit 1.5 Å apart along x, and each atom string
	 * adds its symbol and following columns; in V2000 charge code 3 means +1 and 5 means -1.
	 */
	static MolecularModel mdl(String[] atoms, String[] bonds) throws Exception {
		String text = "m\n\n\n" + String.format("%3d%3d  0  0  0  0  0  0  0  0999 V2000\n", atoms.length, bonds.length);
		for (int i = 0; i < atoms.length; i++)
			text += String.format("%10.4f%10.4f%10.4f %s  0\n", 1.5 * i, 0.0, 0.0, atoms[i]);
		for (String b : bonds) text += b + "\n";
		return MDLMolReader.singleton.parse(text + "M  END\n");
	}

	@Test
	void guessingBondOrdersEndsWhenAGuessChangesNothing() throws Exception {
		// A triangle of three Mo atoms with bond 1-2 triple and the other two bonds single; the
		// preemptive five-second timeout fails the test if the guessing loops.
		MolecularModel mol = mdl(new String[] {"Mo  0  0", "Mo  0  0", "Mo  0  0"},
				new String[] {"  1  2  3  0", "  2  3  1  0", "  3  1  1  0"});
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> MolecularAlgorithm.guessBondOrder(mol));
	}

	@Test
	void smilesDoNotDependOnTheAtomOrder() throws Exception {
		// N carries +1 and O carries -1; the backward molecule lists the same atoms in reverse
		// order with the same bond pairs, which is the same chain numbered from the other end.
		String[] atoms = {"N   0  3", "C   0  0", "C   0  0", "O   0  5"};
		MolecularModel forward = mdl(atoms, new String[] {"  1  2  1  0", "  2  3  1  0", "  3  4  1  0"});
		MolecularModel backward = mdl(new String[] {atoms[3], atoms[2], atoms[1], atoms[0]},
				new String[] {"  1  2  1  0", "  2  3  1  0", "  3  4  1  0"});
		assertEquals(SmilesMaker.smiles(forward), SmilesMaker.smiles(backward));
	}

	@Test
	void smilesKeepTheHydrogenOfAChargedAromaticAtomAndPrefixRingNumbersFromTen() throws Exception {
		// A five-ring with alternating single and double bonds, carbon 1 charged -1 and bonded to
		// an explicit hydrogen, must be written with "[cH-]".
		MolecularModel cyclopentadienide = mdl(new String[] {"C   0  5", "C   0  0", "C   0  0", "C   0  0", "C   0  0", "H   0  0"},
				new String[] {"  1  2  1  0", "  2  3  2  0", "  3  4  1  0", "  4  5  2  0", "  5  1  1  0", "  1  6  1  0"});
		assertTrue(SmilesMaker.smiles(cyclopentadienide).contains("[cH-]"), SmilesMaker.smiles(cyclopentadienide));
		// ten cyclopropanes in a chain close ten rings
		String[] atoms = new String[30];
		// Each of the 10 three-carbon rings has 3 bonds, and 9 single bonds link ring k's third
		// atom to ring k+1's first, giving 30 + 9 = 39.
		String[] bonds = new String[39];
		for (int k = 0, b = 0; k < 10; k++) {
			atoms[3 * k] = atoms[3 * k + 1] = atoms[3 * k + 2] = "C   0  0";
			bonds[b++] = String.format("%3d%3d  1  0", 3 * k + 1, 3 * k + 2);
			bonds[b++] = String.format("%3d%3d  1  0", 3 * k + 2, 3 * k + 3);
			bonds[b++] = String.format("%3d%3d  1  0", 3 * k + 3, 3 * k + 1);
			if (k < 9) bonds[b++] = String.format("%3d%3d  1  0", 3 * k + 3, 3 * k + 4);
		}
		String smiles = SmilesMaker.smiles(mdl(atoms, bonds));
		// A tenth ring closure must be written as %10; a plain "C10" would be read as closures 1
		// and 0.
		assertTrue(smiles.contains("%10") && !smiles.contains("C10"), smiles);
	}
}
