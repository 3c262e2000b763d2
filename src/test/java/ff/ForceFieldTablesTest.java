/*
 * Checks remove, retain and insert on EquivalenceTable and ForceFieldWithEquivalenceTable. It
 * checks the table models' tag column and their row deletion while a sorting JTable is attached.
 * It also checks DFF typing of water built from MDL molfile text.
 */
package ff;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import mol.io.MDLMolReader;

class ForceFieldTablesTest {
	static final File PPF = new File("src/test/resources/db/ethanol.ppf");
	static final File EQT = new File("src/test/resources/db/ethanol.eqt");

	@Test
	void tablesRemoveAndRetainWhatTheyAreGiven() throws Exception {
		EquivalenceTable eqt = EquivalenceTable.read(EQT);
		// Both calls report a change; removing HO and keeping only HC and OCH leaves exactly those
		// two keys.
		assertTrue(eqt.remove(new String[] {"HO"}));
		assertTrue(eqt.retainAll(Arrays.asList(eqt.get("HC"), eqt.get("OCH"))));
		assertEquals(2, eqt.size());
		assertTrue(eqt.containsKey("HC") && eqt.containsKey("OCH"));

		ForceFieldWithEquivalenceTable ff = new ForceFieldWithEquivalenceTable(ForceField.read(PPF), EquivalenceTable.read(EQT));
		ArrayList<ForceFieldItem> items = new ArrayList<ForceFieldItem>();
		for (ForceFieldItem item : ff) items.add(item);
		// Removing the first two items and inserting them back restores the full size; keeping
		// only the first three then leaves 3.
		assertTrue(ff.removeAll(items.subList(0, 2)));
		assertEquals(items.size() - 2, ff.size());
		ff.insert(items.subList(0, 2).toArray(new ForceFieldItem[0]));
		assertEquals(items.size(), ff.size());
		assertTrue(ff.retainAll(items.subList(0, 3)));
		assertEquals(3, ff.size());
	}

	@Test
	void aTagEditKeepsItsVersionAndDeletedRowsLeaveTheViewInStep() throws Exception {
		ForceField ff = ForceField.read(PPF);
		ff.iterator().next().version = 1000;
		ForceFieldTableModel model = new ForceFieldTableModel(ff, false);
		JTable view = new JTable(model);
		view.setAutoCreateRowSorter(true);
		// With version 1000, the tag column shows ":1.0:Mine" and reads it back unchanged, so the
		// version is shown there as 1.0 ahead of the tag.
		model.setValueAt(":1.0:Mine", 0, 3);
		assertEquals(":1.0:Mine", model.getValueAt(0, 3));
		// The view has a row sorter; its row count matches the model's only if deleting rows 0 and
		// 2 notifies the view of the removed rows.
		model.deleteRows(new int[] {0, 2});
		assertEquals(model.getRowCount(), view.getRowCount());

		EquivalenceTable eqt = EquivalenceTable.read(EQT);
		eqt.get("HC").version = 2013;
		EquivalenceTableModel eqtModel = new EquivalenceTableModel(eqt, false);
		JTable eqtView = new JTable(eqtModel);
		eqtView.setAutoCreateRowSorter(true);
		// Row 2 is the HC entry with version 2013, shown as "2.13"; the cell keeps ":2.13:Mine"
		// while the entry's own tag becomes just ":Mine".
		eqtModel.setValueAt(":2.13:Mine", 2, 11);
		assertEquals(":2.13:Mine", eqtModel.getValueAt(2, 11));
		assertEquals(":Mine", eqt.get("HC").getTag());
		eqtModel.deleteRows(new int[] {0, 2});
		assertEquals(eqtModel.getRowCount(), eqtView.getRowCount());
	}

	@Test
	void waterHydrogensAreTypedAsWater() throws Exception {
		// V2000 text with 3 atoms and 2 bonds: oxygen at the origin and two hydrogens near 0.957 Å
		// from it, each bonded to the oxygen.
		String water = "w\n\n\n  3  2  0  0  0  0  0  0  0  0999 V2000\n"
				+ "    0.0000    0.0000    0.0000 O   0  0  0\n    0.9572    0.0000    0.0000 H   0  0  0\n"
				+ "   -0.2400    0.9266    0.0000 H   0  0  0\n  1  2  1  0\n  1  3  1  0\nM  END\n";
		assertArrayEquals(new String[] {"o_2w", "h_1w", "h_1w"}, TypingDFF.singleton.getTypes(MDLMolReader.singleton.parse(water)));
	}
}
