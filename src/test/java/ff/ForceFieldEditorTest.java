/*
 * Drives a ForceFieldEditor through its Swing components, which it finds by walking the container
 * tree. It checks that edits enable Save and that saving disables it again. It also checks that a
 * changed value, a frozen row, a new equivalence-table row and a tag edit all survive a save and a
 * fresh read of both files. The test works on copies in a temporary directory, so the fixtures
 * stay unchanged.
 */
package ff;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JTable;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ForceFieldEditorTest {
	/**
	 * Depth-first walk that adds every descendant of the given type, nested ones included, in
	 * component order; c itself is never tested.
	 */
	static <T> void find(Container c, Class<T> type, ArrayList<T> found) {
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) find((Container) child, type, found);
		}
	}

	/**
	 * Returns the first button in walk order whose text equals text exactly, or null when none
	 * does.
	 */
	static JButton button(Container c, String text) {
		ArrayList<JButton> buttons = new ArrayList<JButton>();
		find(c, JButton.class, buttons);
		for (JButton b : buttons) if (text.equals(b.getText())) return b;
		return null;
	}

	@Test
	void anEditedItemAndAFrozenRowAreSavedAndReadBack(@TempDir Path dir) throws Exception {
		File ppf = dir.resolve("ethanol.ppf").toFile();
		Files.copy(Path.of("src/test/resources/db/ethanol.ppf"), ppf.toPath());
		Files.copy(Path.of("src/test/resources/db/ethanol.eqt"), dir.resolve("ethanol.eqt"));
		// Appending ":1.0:Ref2" gives this BHARM item a version and a tag; the read-back expects
		// version 1000 and tag ":Ref2", so both must outlast the value edit.
		Files.writeString(ppf.toPath(), Files.readString(ppf.toPath())
				.replace("BHARM: CCH2O, CCH3: 1.5260, 310.0", "BHARM: CCH2O, CCH3: 1.5260, 310.0:1.0:Ref2"));
		ForceFieldEditor editor = new ForceFieldEditor(ppf, false);
		ArrayList<JTable> tables = new ArrayList<JTable>();
		find(editor, JTable.class, tables);
		// Relies on the walk order: the first table found is the parameter table and the second is
		// the equivalence table.
		JTable ppfTable = tables.get(0);
		JButton save = button(editor, "Save");
		assertFalse(save.isEnabled());

		// If no row matches both the type and the atoms, row stays -1 and the setValueAt below
		// gets an invalid index.
		int row = -1;
		for (int i = 0; i < ppfTable.getRowCount(); i++)
			if ("CCH2O, CCH3".equals(ppfTable.getValueAt(i, 1)) && "BHARM".equals(ppfTable.getValueAt(i, 0))) row = i;
		// Column 2 holds the values as text; "1.5300" is read back below as ks[0] equal to 1.53.
		ppfTable.getModel().setValueAt("1.5300, 300.0", row, 2);
		assertTrue(save.isEnabled());
		// Freeze acts on the selected row; with view row 0 selected, the first item read back must
		// have ks[0] fixed.
		ppfTable.setRowSelectionInterval(0, 0);
		button(editor, "Freeze").doClick();
		// a new atom row of the equivalence table
		tables.get(1).getModel().setValueAt("CX", tables.get(1).getModel().getRowCount() - 1, 0);
		save.doClick();
		assertFalse(save.isEnabled());
		// The label of row 1 is captured before its tag changes, so the same item can be found
		// after the files are read back.
		String tagged = ppfTable.getValueAt(1, 0) + ": " + ppfTable.getValueAt(1, 1);
		ppfTable.getModel().setValueAt("Mine", 1, 3);
		assertTrue(save.isEnabled(), "a Tag edit is a change");
		save.doClick();

		ForceField back = ForceField.read(ppf);
		for (ForceFieldItem item : back) {
			if (item.label().startsWith("BHARM: CCH2O, CCH3")) {
				assertEquals(1.53, item.ks[0].value, 1e-9);
				assertEquals(1000, item.version);
				assertEquals(":Ref2", item.tag);
			}
			if (item.label().startsWith(tagged)) assertEquals(":Mine", item.tag);
		}
		assertTrue(back.iterator().next().ks[0].fixed());
		EquivalenceTable eqt = EquivalenceTable.read(dir.resolve("ethanol.eqt").toFile());
		assertEquals(6, eqt.size());
		// All six entries, including the new CX row, must be read back with version 0.
		for (EquivalenceTableEntry e : eqt) assertEquals(0, e.version, e.toString());
	}
}
