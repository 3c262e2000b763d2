/*
 * Tests how fragment molecules are made for missing force-field terms. missing builds an AMBER
 * force field of three MISSING items: two ethanol torsions and one bond between Zz9 types. One
 * test runs the dialog's nested FragmentMakerJob through reflection with dff.root set to a test
 * folder, and expects one 9-atom fragment named CCO and the Zz9 term as failed; the others call
 * FragmentMaker directly, check the fragment's SMILES and the terms it covers, and build ring
 * fragments from ring-center descriptions.
 */
package dorreto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

import ff.ForceField;
import ff.ForceFieldItem;
import ff.ForceFieldManager;
import tool.ErrorMessage;
import mol.SmilesMaker;
import mol.StaticMolecule;

class MissingFragmentsTest {
	/** The missing terms of ethanol's torsions, and one of an atom type no fragment can have. */
	static ForceField missing() throws Exception {
		ForceField ff = new ForceField("AMBER");
		// Each line has an empty parameter field followed by the MISSING tag.
		for (String line : new String[] {"TCOSP: HC, CCH2O, OCH, HO: :!MISSING!",
				"TCOSP: HC, CCH3, CCH2O, OCH: :!MISSING!", "BHARM: Zz9, Zz9: :!MISSING!"})
			ff.add(ForceFieldItem.parse(line));
		return ff;
	}

	@Test
	void theEngineStandInAnswersTheFragmentJob() throws Exception {
		// setProperty returns the previous value, which finally puts back, since system properties
		// outlive the test.
		String root = System.setProperty("dff.root", "stubs/dff-root");
		try {
			// The nested job class and its methods are reached by reflection with setAccessible.
			Class<?> type = Class.forName("dorreto.MissingFragmentsDialog$FragmentMakerJob");
			Constructor<?> constructor = type.getDeclaredConstructor();
			constructor.setAccessible(true);
			Object job = constructor.newInstance();
			Method start = type.getDeclaredMethod("startJob", ForceField.class);
			Method fragments = type.getDeclaredMethod("parseFragments");
			Method failed = type.getDeclaredMethod("parseFailedItems");
			for (Method m : new Method[] {start, fragments, failed}) m.setAccessible(true);

			// startJob sends the missing terms; the two parse methods then return the fragments
			// and the terms that got none.
			start.invoke(job, missing());
			@SuppressWarnings("unchecked")
			ArrayList<StaticMolecule> mols = (ArrayList<StaticMolecule>) fragments.invoke(job);
			@SuppressWarnings("unchecked")
			ArrayList<ForceFieldItem> fails = (ArrayList<ForceFieldItem>) failed.invoke(job);
			assertEquals(1, mols.size());
			assertEquals("CCO", mols.get(0).name);
			assertEquals(9, mols.get(0).countAtoms());
			assertEquals(1, fails.size());
			assertEquals("Zz9", fails.get(0).atoms[0]);
		} finally {
			if (root == null) System.clearProperty("dff.root"); else System.setProperty("dff.root", root);
		}
	}

	@Test
	void eachMissingTermGetsAFragmentOrFails() throws Exception {
		ForceField ff = missing();
		// An angle and a bond of ethanol that the same single fragment must also cover.
		ff.add(ForceFieldItem.parse("AHARM: CCH3, CCH2O, OCH: :!MISSING!"));
		ff.add(ForceFieldItem.parse("BHARM: CCH2O, OCH: :!MISSING!"));
		ArrayList<ForceFieldItem> fails = new ArrayList<ForceFieldItem>();
		// createFragments adds to fails each term it can make no fragment for.
		StaticMolecule[] mols = FragmentMaker.createFragments(ff, fails);
		assertEquals(1, fails.size());
		assertEquals(1, mols.length);
		assertEquals("CCO", SmilesMaker.smiles(mols[0]));
		// every term but the failed one is in the fragment
		ForceField made = ForceFieldManager.getInstance().getEmptyForceField("AMBER", mols[0]);
		for (ForceFieldItem item : ff)
			if (!Arrays.asList(item.atoms).contains("Zz9"))
				assertTrue(made.contains(item), item.toString());
	}

	@Test
	void ringsCloseBetweenTheirCentersThroughCarbons() throws Exception {
		String ring = "C(R3)C2H2";
		// Three copies of the same center close into the three-membered ring C1CC1.
		assertEquals("C1CC1", SmilesMaker.smiles(FragmentMaker.createFragment(new String[] {ring, ring, ring})));
		// N and =C have as many implicit hydrogens; the carbon takes the ring bond
		assertEquals("NC1CCCC=1", SmilesMaker.smiles(FragmentMaker.createFragment(new String[] {"C(R5)CN=C", "C(R5)C2H2"})));
		// a center with no neighbor of its own can not close a ring
		assertThrows(ErrorMessage.class, () -> FragmentMaker.createFragment(new String[] {"C(R5)CH3", "C(R5)CH3"}));
	}
}
