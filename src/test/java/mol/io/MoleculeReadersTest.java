/*
 * Checks the MSD, MDL and PDB readers against ethanol and dipeptide fixtures and the MSD reader's
 * errors on malformed text. It also checks that MoleculePane.centerAtoms moves the mean of the
 * atom coordinates to the origin.
 */
package mol.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import mol.Bond;
import mol.MolecularModel;
import mol3d.MoleculePane;
import tool.ErrorMessage;

class MoleculeReadersTest {
	@Test
	void msdAndMdlFilesGiveTheirAtomsBondsAndCharges() throws Exception {
		MolecularModel msd = DFFMsdReader.singleton.read(new File("src/test/resources/ethanol.msd"));
		MolecularModel mdl = MDLMolReader.singleton.read(new File("src/test/resources/ethanol.mol"));
		// Both formats must agree on name, atom and bond counts, the oxygen at index 2 with x
		// 1.1849, and bond 1 having that oxygen as its second atom.
		for (MolecularModel mol : new MolecularModel[] {msd, mdl}) {
			assertEquals("ethanol", mol.getName());
			assertEquals(9, mol.countAtoms());
			assertEquals(8, mol.countBonds());
			assertEquals("O", mol.getAtom(2).symbol());
			assertEquals(1.1849, mol.getAtom(2).x[0], 1e-4);
			assertEquals(2, mol.indexOf(mol.getBond(1).getAtom(1)));
		}
		// Only the MSD reader supplies partial charges; the MDL file gives the oxygen formal
		// charge 0.
		assertEquals(-0.683, msd.getAtom(2).partialCharge, 1e-6);
		assertEquals(0.418, msd.getAtom(8).partialCharge, 1e-6);
		assertEquals(0, mdl.getAtom(2).formalCharge);
	}

	@Test
	void malformedFilesGiveTheReadersError() throws Exception {
		File bad = File.createTempFile("bad", ".msd");
		Files.writeString(bad.toPath(), "#DFF:MSD\nno atoms here\n");
		ErrorMessage error = assertThrows(ErrorMessage.class, () -> DFFMsdReader.singleton.read(bad));
		assertEquals("This is not a valid MSD file or it contains no Molecule Message!", error.getMessage());
		// The header declares 2 atoms but gives one full atom line; adding a truncated second atom
		// line and then "1", or no second atom at all, must each raise ErrorMessage.
		String header = "#DFF:MSD\n2\n1 C 6 c c 0.0 0.0 0.0 0.0 1 MOL 1\n";
		assertThrows(ErrorMessage.class, () -> DFFMsdReader.singleton.parse(header + "2 C 6 c c 0.0\n1\n"));
		assertThrows(ErrorMessage.class, () -> DFFMsdReader.singleton.parse(header));
	}

	@Test
	void centerAtomsPutsTheCentreAtTheOrigin() throws Exception {
		MoleculePane pane = new MoleculePane(400, 300);
		pane.setup(DFFMsdReader.singleton.read(new File("src/test/resources/ethanol.msd")));
		// Afterwards the coordinates summed over all atoms are zero on each axis within 1e-9,
		// which means their unweighted mean is at the origin.
		pane.centerAtoms();
		MolecularModel mol = pane.getMolecule();
		for (int j = 0; j < 3; j++) {
			double sum = 0;
			for (int i = 0; i < mol.countAtoms(); i++) sum += mol.getAtom(i).x[j];
			assertEquals(0, sum, 1e-9);
		}
	}

	@Test
	void aPdbPeptideGetsItsTemplateBondsAndHydrogens() throws Exception {
		// 19 atoms joined by 18 bonds; atom 0 gets formal charge +1, and group IDs 1001 and 1002
		// separate the two residues.
		MolecularModel mol = PDBReader.singleton.read(new File("src/test/resources/dipeptide.pdb"));
		assertEquals(19, mol.countAtoms());
		assertEquals(18, mol.countBonds());
		assertEquals(1, mol.getAtom(0).formalCharge);
		assertEquals(1001, mol.getAtom(0).groupID);
		assertEquals(1002, mol.getAtom(5).groupID);
		// The bond orders and the hydrogen count come from the reader's templates, not from
		// explicit records.
		int doubles = 0, hydrogens = 0;
		for (int i = 0; i < mol.countBonds(); i++)
			if (mol.getBond(i).getOrder() == Bond.DOUBLE_BOND) doubles++;
		for (int i = 0; i < mol.countAtoms(); i++)
			if (mol.getAtom(i).number() == 1) hydrogens++;
		assertEquals(2, doubles);
		assertEquals(9, hydrogens);
		// the second residue's N: the peptide C, its template CA and one hydrogen
		assertEquals(3, mol.degree(mol.getAtom(5)));
		// without the element columns, the name " CA " is carbon
		String cut = "";
		// Cutting each line at 66 characters drops the element columns 77-78 of the PDB format, so
		// the reader must infer the element from the atom name alone.
		for (String line : Files.readAllLines(new File("src/test/resources/dipeptide.pdb").toPath()))
			cut += (line.length() > 66 ? line.substring(0, 66) : line) + "\n";
		assertEquals("C", PDBReader.singleton.parse(cut).getAtom(1).symbol());
	}
}
