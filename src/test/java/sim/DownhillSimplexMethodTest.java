/*
 * Estimates an OPLS force field for ethanol and records the starting energy. It then stretches the
 * C-O bond and runs the downhill simplex optimizer with arguments 50000 and 1e-8. The returned
 * energy must not exceed the start by more than 1e-3, and the C-O distance must come back to 1.415
 * ± 0.05 Å.
 */
package sim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import ff.ForceField;
import mol.MolecularModel;
import mol.io.DFFMsdReader;

class DownhillSimplexMethodTest {
	@Test
	void bringsADistortedMoleculeToItsMinimum() throws Exception {
		MolecularModel mol = DFFMsdReader.singleton.read(new File("src/test/resources/ethanol.msd"));
		ForceField ff = ForceField.estimate("OPLS", mol);
		ff.combine();
		double start = EnergyFactory.getInstance().createDefaultEnergy(mol, ff)
				.addEnergy(mol, Optimizer.getAllCoords(mol), ff);
		// stretch the C-O bond by half an Angstrom
		mol.getAtom(2).x[0] += 0.5;
		// Atom 8, typed as the polar hydrogen in the job test, moves with the oxygen so the O-H
		// length is kept and only C-O is stretched.
		mol.getAtom(8).x[0] += 0.5;
		double end = new DownhillSimplexMethod(50000, 1e-8).optimize(mol, ff);
		double[] c = mol.getAtom(1).x, o = mol.getAtom(2).x;
		double r = Math.sqrt(Math.pow(c[0] - o[0], 2) + Math.pow(c[1] - o[1], 2) + Math.pow(c[2] - o[2], 2));
		assertTrue(end <= start + 1e-3, end + " > " + start);
		assertEquals(1.415, r, 0.05); // the estimated C-O bond length
	}
}
