/*
 * Tests the Assign Parameters path: compose builds the table that
 * CheckOutParameterPanel.composeParametersToFF reads, with a PPF test resource as the database,
 * all its AMBER entries selected and one model file, and returns the results, of which index 0 is
 * read as the ForceField and index 2 as the models. assertComposedWhole checks for no missing
 * terms, atom types matching the terms and a neutral charge sum. Other tests check that a database
 * lacking terms throws MissingForceFieldItem, that an MDL import yields an msd model file, and
 * that the LAMMPS, GROMACS and Towhee exporters write files that agree with the model.
 */
package dorreto;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ff.ForceField;
import ff.ForceFieldItem;
import ff.ForceFieldManager;
import ff.MissingForceFieldItem;
import ff.io.GromacsExporter;
import ff.io.LammpsExporter;
import ff.io.TowheeExporter;
import mol.MolecularModel;
import mol.io.DFFMsdReader;
import mol.io.MDLMolReader;
import mol3d.Options;

class AssignParametersTest {
	/**
	 * The model most tests use; the export checks below expect 9 atoms from it.
	 */
	static final File MODEL = new File("src/test/resources/ethanol.msd");

	/** The data Assign Parameters hands to composeParametersToFF, with the PPF file as database. */
	static Object[] compose(String ppf) throws Exception {
		return compose(ppf, MODEL);
	}

	static Object[] compose(String ppf, File model) throws Exception {
		// create is given a path; for a .ppf file the database holds that one force field.
		AbstractForceFieldDatabase db = AbstractForceFieldDatabase.create("src/test/resources/db/" + ppf);
		Hashtable<String, Object> data = new Hashtable<String, Object>();
		data.put("Database", db);
		// Every AMBER entry listed is selected, so the compose draws on all of them.
		data.put("SelectedForceField", db.listForceFields("AMBER").toArray(new DatabaseEntry[0]));
		data.put("Models", new File[] {model});
		return CheckOutParameterPanel.composeParametersToFF(data);
	}

	@Test
	void aCoveringDatabaseGivesAllTermsTypesAndCharges() throws Exception {
		assertComposedWhole(compose("ethanol.ppf"));
	}

	@Test
	void anMdlImportIsReadFromATemporaryMsdAndAnMsdImportFromItsFile(@TempDir Path dir) throws Exception {
		// The .mol is copied into an empty temporary folder so that the file count there shows
		// whether the import wrote anything beside it.
		Files.copy(Path.of("src/test/resources/ethanol.mol"), dir.resolve("ethanol.mol"));
		Options.setOpenDirectory(dir.toString());
		// For an MDL model getModelFile returns an msd file named after the model, and the count
		// below shows it is not written into the open folder.
		File model = MainApplet.getModelFile(MDLMolReader.singleton.read(dir.resolve("ethanol.mol").toFile()));
		assertEquals("ethanol.msd", model.getName());
		assertEquals(1, dir.toFile().list().length, "nothing is written beside the .mol");
		assertComposedWhole(compose("ethanol.ppf", model));

		Options.setOpenDirectory(MODEL.getParent());
		// For a model read from an msd file, that file is returned, compared by path.
		assertEquals(MODEL.getPath(), MainApplet.getModelFile(DFFMsdReader.singleton.read(MODEL)).getPath());
		// Options is static and shared by all tests, so the open folder is put back to the working
		// folder.
		Options.setOpenDirectory(System.getProperty("user.dir"));
	}

	static void assertComposedWhole(Object[] results) {
		ForceField ff = (ForceField) results[0];
		MolecularModel mol = ((MolecularModel[]) results[2])[0];
		Set<String> ffTypes = new HashSet<String>(), molTypes = new HashSet<String>();
		double total = 0;
		// Any item whose tag holds MISSING fails the test, with the item's text as the message.
		for (ForceFieldItem item : ff) {
			assertTrue(!item.tag.contains("MISSING"), item.toString());
			ffTypes.addAll(Arrays.asList(item.atoms));
		}
		for (int i = 0; i < mol.countAtoms(); i++) {
			molTypes.add(mol.getAtom(i).getType());
			total += mol.getAtom(i).partialCharge;
		}
		// Both sets must be equal: every atom type is used by some term and no term names a type
		// absent from the atoms.
		assertEquals(molTypes, ffTypes);
		assertEquals(0, total, 1e-6);
		// Index 2 is the oxygen in this model's atom order.
		assertTrue(mol.getAtom(2).partialCharge < -0.5, "the oxygen is charged");
	}

	@Test
	void aDatabaseLackingTermsNamesThem() {
		// partial.ppf lacks terms, so compose throws instead of returning; label() begins with the
		// term name before a colon, and all four missing items are TCOSP terms.
		MissingForceFieldItem missing = assertThrows(MissingForceFieldItem.class, () -> compose("partial.ppf"));
		assertEquals(4, missing.getMissingItems().length);
		for (ForceFieldItem item : missing.getMissingItems())
			assertEquals("TCOSP", item.label().split(":")[0]);
	}

	@Test
	void exportsMatchTheModelAndTheirPpfReadsBack(@TempDir Path dir) throws Exception {
		Object[] results = compose("ethanol.ppf");
		ForceField ff = (ForceField) results[0];
		MolecularModel mol = ((MolecularModel[]) results[2])[0];
		// The same final true argument is passed to every exporter here; the LAMMPS exporter
		// writes a .data and an .in file under the given base name.
		LammpsExporter.singleton.exportToFile(dir.toFile(), mol, ff, "ethanol", true);
		String data = Files.readString(dir.resolve("ethanol.data"));
		assertTrue(Files.readString(dir.resolve("ethanol.in")).contains("read_data      ethanol.data\n"));
		// contains matches text exactly, so the spacing in these counts must match the exporter's
		// output; ethanol's 9 atoms give 8 bonds, 13 angles and 12 dihedrals.
		for (String count : new String[] {"9 atoms", "8 bonds", "13 angles", "12 dihedrals", "5  atom types", "5  bond types"})
			assertTrue(data.contains(count), count + " in\n" + data);
		// a type with no out-of-plane term has no impropers
		ForceField opls = ForceField.estimate("OPLS", mol);
		// The OPLS estimate is written under its own base name, so its files sit beside the
		// ethanol ones.
		LammpsExporter.singleton.exportToFile(dir.toFile(), mol, opls, "opls", true);
		assertTrue(Files.readString(dir.resolve("opls.data")).contains("0 impropers"));
		GromacsExporter.singleton.exportToFile(dir.toFile(), mol, ff, "ethanol", true);
		String gro = Files.readString(dir.resolve("ethanol.gro"));
		// The second line of a .gro file holds the atom count.
		assertEquals("9", gro.split("\n")[1].trim());
		// The sections may be in the .top or the .itp it includes, so both are searched as one
		// text.
		String top = Files.readString(dir.resolve("ethanol.top")) + Files.readString(dir.resolve("ethanol.itp"));
		assertTrue(top.contains("[ bonds ]") && top.contains("[ atoms ]"), top);

		// the export added estimated items; the force field still reads back whole
		File ppf = dir.resolve("out.ppf").toFile();
		// A write and read of the PPF form; equal size and non-empty ks on each read item are what
		// whole means here.
		ff.write(ppf);
		ForceField back = ForceField.read(ppf);
		assertEquals(ff.size(), back.size());
		Iterator<ForceFieldItem> it = back.iterator();
		while (it.hasNext()) assertTrue(it.next().ks.length > 0);
	}

	@Test
	void towheeFilesAreWrittenForAComposedModel(@TempDir Path dir) throws Exception {
		Object[] results = compose("ethanol.ppf");
		MolecularModel mol = ((MolecularModel[]) results[2])[0];
		// Towhee output goes into a subfolder named after the base name.
		new TowheeExporter().exportToFile(dir.toFile(), mol, (ForceField) results[0], "ethanol", true);
		String input = Files.readString(dir.resolve("ethanol/towhee_input"));
		// Each keyword is followed by its value on the next line; nunit 9 matches the model's 9
		// atoms.
		for (String keyword : new String[] {"nmolty\n1\n", "initstyle\n'coords'\n", "classical_potential\n'Lennard-Jones'",
				"inix iniy iniz\n1    1    1\n", "pmcbmt\n1.0d0\n", "nunit\n9\n"})
			assertTrue(input.contains(keyword), keyword + " in\n" + input);
		List<String> rows = Files.readAllLines(dir.resolve("ethanol/towhee_coords"));
		assertEquals(9, rows.size());
		// the coordinates follow the units
		Matcher unit = Pattern.compile("unit ntype qqatom *\n\\d+ *'(\\S+)'").matcher(input);
		for (String row : rows) {
			assertTrue(unit.find());
			// The fourth column of each coordinate row must be the type of the unit of the same
			// rank, so rows and units run in the same order.
			assertEquals(unit.group(1), row.trim().split("\\s+")[3]);
		}
		// 5 nonbonded types, as many as the LAMMPS data lists for the same model.
		assertTrue(Files.readString(dir.resolve("ethanol/towhee_ff")).contains("Number of Nonbonded Types\n 5\n"));
	}

	@Test
	void exportsWriteTheTermsOfEachForceFieldType(@TempDir Path dir) throws Exception {
		// The atoms are typed by hand: carbons CA and every other atom HA.
		MolecularModel benzene = DFFMsdReader.singleton.read(new File("src/test/resources/benzene2.msd"));
		for (int i = 0; i < benzene.countAtoms(); i++) benzene.getAtom(i).setType(benzene.getAtom(i).number() == 6 ? "CA" : "HA");
		ForceField cff = ForceField.estimate("CFF", benzene);
		LammpsExporter.singleton.exportToFile(dir.toFile(), benzene, cff, "cff", true);
		// A CFF force field makes the LAMMPS input use the class2 pair style.
		assertTrue(Files.readString(dir.resolve("cff.in")).contains("pair_style     lj/class2/coul/cut"), Files.readString(dir.resolve("cff.in")));
		// one BondAngle row per angle type
		String data = Files.readString(dir.resolve("cff.data"));
		// The block runs from its header to the next blank line; benzene typed this way has two
		// angle types, CA-CA-CA and CA-CA-HA.
		assertEquals(2, data.split("BondAngle Coeffs\n\n")[1].split("\n\n")[0].split("\n").length);
		new TowheeExporter().exportToFile(dir.toFile(), benzene, cff, "cff", true);
		String towhee = Files.readString(dir.resolve("cff/towhee_ff"));
		// The Towhee file must contain this block verbatim, spacing included.
		assertTrue(towhee.contains("Same Parameters\n 1\nAtom Names\nCA         CA"), towhee);
		// Splitting on the Base Charge block gives 3 pieces when it occurs twice.
		assertEquals(3, towhee.split("Base Charge \n  0\n").length);

		ForceField opls = ForceField.estimate("OPLS", benzene);
		Iterator<ForceFieldItem> it = opls.iterator();
		while (it.hasNext()) {
			ForceFieldItem item = it.next();
			// Gives every TCOSP torsion fixed first and third constants so the written rows can be
			// compared with known text.
			if (item.term == ForceFieldManager.FF_TCOSP) {
				item.ks[0].value = 1.5;
				item.ks[2].value = 1;
			}
		}
		LammpsExporter.singleton.exportToFile(dir.toFile(), benzene, opls, "opls", true);
		// The LAMMPS and GROMACS rows are matched with their exact column spacing.
		assertTrue(Files.readString(dir.resolve("opls.data")).contains("Dihedral Coeffs\n\n       1      3.0000      0.0000"));
		GromacsExporter.singleton.exportToFile(dir.toFile(), benzene, opls, "opls", true);
		assertTrue(Files.readString(dir.resolve("opls.itp")).contains("yes    0.5000    0.5000"));
	}
}
