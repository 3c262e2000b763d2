/*
 * Reads a molecule with two separate benzene rings and checks that atoms 0 and 12 each get ring
 * rank 6 when rings of up to 10 atoms are searched. It checks that two aromatic rings are found
 * and that structure typing gives both atoms "C(A6)H~C2".
 */
package mol;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.junit.jupiter.api.Test;

import ff.TypingStructure;
import mol.io.DFFMsdReader;

class RingFinderTest {
	@Test
	void twoSeparateBenzeneRingsAreEachAromatic() throws Exception {
		MolecularModel mol = DFFMsdReader.singleton.read(new File("src/test/resources/benzene2.msd"));
		int[] ranks = RingFinder.getRingRankOfAtoms(mol, 10);
		assertEquals(6, ranks[0]);
		assertEquals(6, ranks[12]);
		assertEquals(2, RingFinder.getAromaticRings(mol).size());
		TypingStructure.singleton.assign(mol);
		assertEquals("C(A6)H~C2", mol.getAtom(0).getType());
		assertEquals("C(A6)H~C2", mol.getAtom(12).getType());
	}
}
