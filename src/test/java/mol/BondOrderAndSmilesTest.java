package mol;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

import mol.io.MDLMolReader;

class BondOrderAndSmilesTest {
	static MolecularModel mdl(String[] atoms, String[] bonds) throws Exception {
		String text = "m\n\n\n" + String.format("%3d%3d  0  0  0  0  0  0  0  0999 V2000\n", atoms.length, bonds.length);
		for (int i = 0; i < atoms.length; i++)
			text += String.format("%10.4f%10.4f%10.4f %s  0\n", 1.5 * i, 0.0, 0.0, atoms[i]);
		for (String b : bonds) text += b + "\n";
		return MDLMolReader.singleton.parse(text + "M  END\n");
	}

	@Test
	void guessingBondOrdersEndsWhenAGuessChangesNothing() throws Exception {
		MolecularModel mol = mdl(new String[] {"Mo  0  0", "Mo  0  0", "Mo  0  0"},
				new String[] {"  1  2  3  0", "  2  3  1  0", "  3  1  1  0"});
		assertTimeoutPreemptively(Duration.ofSeconds(5), () -> MolecularAlgorithm.guessBondOrder(mol));
	}

	@Test
	void smilesDoNotDependOnTheAtomOrder() throws Exception {
		String[] atoms = {"N   0  3", "C   0  0", "C   0  0", "O   0  5"};
		MolecularModel forward = mdl(atoms, new String[] {"  1  2  1  0", "  2  3  1  0", "  3  4  1  0"});
		MolecularModel backward = mdl(new String[] {atoms[3], atoms[2], atoms[1], atoms[0]},
				new String[] {"  1  2  1  0", "  2  3  1  0", "  3  4  1  0"});
		assertEquals(SmilesMaker.smiles(forward), SmilesMaker.smiles(backward));
	}
}
