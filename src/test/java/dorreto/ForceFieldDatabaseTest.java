/*
 * Tests the force-field database layer. newDatabase creates a .dffdb file, uploads a reference
 * file and the ethanol PPF with its equivalence table under version 1000, and returns the open
 * database. The tests read entries, versions, equivalence tables and items back and remove them;
 * open a PPF file as a database of one entry; check how DatabaseTable treats a name with text
 * after a dollar sign; and drive an UpdateDatabasePanel through its components to keep or replace
 * a changed parameter.
 */
package dorreto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.HeadlessException;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ff.EquivalenceTable;
import ff.EquivalenceTableEntry;
import ff.ForceField;
import ff.ForceFieldItem;
import tool.ErrorMessage;
import tool.FileComboBox;

class ForceFieldDatabaseTest {
	static final File PPF = new File("src/test/resources/db/ethanol.ppf");

	/** Makes a new .dffdb and uploads ethanol.ppf with its .eqt and a reference, as Add does. */
	static AbstractForceFieldDatabase newDatabase(File folder, String name) throws Exception {
		File file = new File(folder, "test.dffdb");
		// createNewDatabase makes the file, and create then opens it by path.
		LocalForceFieldDatabase.createNewDatabase(file);
		AbstractForceFieldDatabase db = AbstractForceFieldDatabase.create(file.getPath());
		File ref = new File(folder, "paper.txt");
		Files.writeString(ref.toPath(), "The ethanol paper\n");
		// The id returned here is passed with the upload below, which links the reference to the
		// new entry.
		int refID = db.uploadReference(ref);
		// getFileNameFromPPF gives the .eqt file matching the PPF, and peekType reads the PPF's
		// force-field type, which the tests expect to be AMBER.
		db.uploadForceField(0, 1000, refID, name, EquivalenceTable.readArray(EquivalenceTable.getFileNameFromPPF(PPF)),
				ForceField.readArray(PPF), ForceField.peekType(PPF));
		return db;
	}

	@Test
	void anUploadedEntryReadsBackAndIsRemoved(@TempDir Path dir) throws Exception {
		AbstractForceFieldDatabase db = newDatabase(dir.toFile(), "ethanol");
		assertArrayEquals(new String[] {"AMBER"}, db.getAvailableTypes());
		ArrayList<DatabaseEntry> entries = db.listForceFields("AMBER");
		assertEquals(1, entries.size());
		DatabaseEntry entry = entries.get(0);
		assertEquals("ethanol", entry.name);
		assertArrayEquals(new int[] {1000}, db.listVersions(entry.id));
		// The iterator names the keys asked for; the first entry returned is the one for OCH.
		ArrayList<EquivalenceTableEntry> eqt = db.getEquivalenceTable(entry.id, 1000, Arrays.asList("OCH").iterator());
		assertEquals("OCH", eqt.get(0).getKey());
		ArrayList<ForceFieldItem> items = db.getForceField(entry.id, 1000, ForceField.readArray(PPF).iterator());
		// Asking with every item of the PPF gives 31 items back for this version.
		assertEquals(31, items.size());
		// An id with no entry throws ErrorMessage instead of returning an empty list.
		assertThrows(ErrorMessage.class, () -> db.getForceField(entry.id + 1, 1000, ForceField.readArray(PPF).iterator()));
		// the reference uploaded with the entry is tagged on its items and collected
		int[] refs = CheckOutParameterPanel.collectReference(new ForceField("AMBER", items.iterator()));
		// One id comes back because all items share one reference, and the text the database
		// builds from it names paper.txt.
		assertEquals(1, refs.length);
		assertTrue(db.collectReference(refs).contains("paper.txt"));

		// removeDatabase takes entry ids; afterwards AMBER lists no entry.
		db.removeDatabase(new int[] {entry.id});
		assertEquals(0, db.listForceFields("AMBER").size());
	}

	@Test
	void aPpfFileIsOneEntryWithTheVersionsOfItsEqt() throws Exception {
		AbstractForceFieldDatabase db = AbstractForceFieldDatabase.create(PPF.getPath());
		ArrayList<DatabaseEntry> entries = db.listForceFields("AMBER");
		assertEquals(1, entries.size());
		assertEquals("ethanol", entries.get(0).name);
		// The single entry has id 0 and the single version 0, and a type the file does not hold
		// lists nothing.
		assertArrayEquals(new int[] {0}, db.listVersions(0));
		assertEquals(0, db.listForceFields("TEAM").size());
	}

	@Test
	void aLicenceCodeIsRefusedAndABareDollarIsNot(@TempDir Path dir) throws Exception {
		// Separate folders are needed because newDatabase always names its file test.dffdb.
		AbstractForceFieldDatabase db = newDatabase(dir.toFile(), "coded$K1");
		File plain = new File(dir.toFile(), "plain");
		plain.mkdir();
		AbstractForceFieldDatabase open = newDatabase(plain, "open$");

		DatabaseTable table = new DatabaseTable(db, "AMBER");
		// the refusal is shown to the user, which has no screen here
		assertThrows(HeadlessException.class, () -> table.select(1, 1000));
		assertEquals(0, table.getSelectedEntries().length);

		DatabaseTable openTable = new DatabaseTable(open, "AMBER");
		// A name ending in a bare dollar sign is selected normally.
		openTable.select(1, 1000);
		assertEquals(1, openTable.getSelectedEntries().length);
		// a new entry of another type is listed unticked, under the id the upload gives
		int id = open.uploadForceField(0, 1000, 0, "team", new ArrayList<EquivalenceTableEntry>(), ForceField.readArray(PPF), "TEAM");
		assertEquals(open.listForceFields("TEAM").get(0).id, id);
		// refresh switches the listed type, and the earlier AMBER selection does not carry over.
		openTable.refresh("TEAM");
		assertEquals(0, openTable.getSelectedEntries().length);
	}

	@Test
	void anUpdateProtectsChecksOrReplacesTheParametersOfItsVersion(@TempDir Path dir) throws Exception {
		AbstractForceFieldDatabase db = newDatabase(dir.toFile(), "ethanol");
		DatabaseEntry entry = db.listForceFields("AMBER").get(0);
		File changed = dir.resolve("changed.ppf").toFile();
		// Copies the PPF with one bond length changed, and puts the .eqt beside it under the
		// matching name.
		Files.writeString(changed.toPath(), Files.readString(PPF.toPath()).replace("BHARM: CCH2O, CCH3: 1.5260", "BHARM: CCH2O, CCH3: 1.6000"));
		Files.copy(EquivalenceTable.getFileNameFromPPF(PPF).toPath(), dir.resolve("changed.eqt"));

		// The test reaches the panel's controls by walking its component tree.
		UpdateDatabasePanel panel = new UpdateDatabasePanel(db, entry);
		ArrayList<Component> all = new ArrayList<Component>();
		components(panel, all);
		FileComboBox fileBox = null;
		for (Component c : all) {
			if (c instanceof FileComboBox) fileBox = (FileComboBox) c;
			// The combo box whose first item is "1.0" is set to that item; the file combo box is
			// kept for the next step.
			if (c instanceof JComboBox && "1.0".equals(((JComboBox<?>) c).getItemAt(0))) ((JComboBox<?>) c).setSelectedIndex(0);
		}
		fileBox.setSelectedItem(changed);
		// protect and check, the defaults, refuse other values
		assertThrows(ErrorMessage.class, panel::check);
		// With every check box cleared, check passes; without the Update choice, execute keeps the
		// stored 1.526.
		for (Component c : all) if (c instanceof JCheckBox) ((JCheckBox) c).setSelected(false);
		panel.check();
		panel.execute();
		// The query carries zero values; the result carries the stored ones.
		ForceFieldItem bond = ForceFieldItem.parse("BHARM: CCH2O, CCH3: 0, 0");
		assertEquals(1.526, db.getForceField(entry.id, 1000, Arrays.asList(bond).iterator()).get(0).ks[0].value, 1e-9);
		// Choosing the radio button whose text starts with Update makes execute write the new
		// value 1.6.
		for (Component c : all) if (c instanceof JRadioButton && ((JRadioButton) c).getText().startsWith("Update")) ((JRadioButton) c).setSelected(true);
		panel.check();
		panel.execute();
		assertEquals(1.6, db.getForceField(entry.id, 1000, Arrays.asList(bond).iterator()).get(0).ks[0].value, 1e-9);
	}

	/**
	 * Depth first, each parent before its children, so found ends up holding every descendant.
	 */
	static void components(Container c, ArrayList<Component> found) {
		for (Component child : c.getComponents()) {
			found.add(child);
			if (child instanceof Container) components((Container) child, found);
		}
	}
}
