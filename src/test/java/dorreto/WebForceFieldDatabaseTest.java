/*
 * Runs the web-backed force-field database end to end against a ForceFieldServer on a free
 * loopback port. A new server is created before each test and stopped after it, so uploads never
 * carry over between tests. The test uploads a reference and two versions of one force field, then
 * checks each version's equivalence table and the type, entry and version listings. It then
 * composes parameters through CheckOutParameterPanel with the database in its input table. Finally
 * it removes the entry and checks that removing it a second time fails.
 */
package dorreto;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import ff.EquivalenceTable;
import ff.EquivalenceTableEntry;
import ff.ForceField;
import tool.ErrorMessage;
import webdb.ForceFieldServer;

class WebForceFieldDatabaseTest {
	ForceFieldServer server;
	AbstractForceFieldDatabase db;

	@BeforeEach
	void start() throws Exception {
		server = new ForceFieldServer(0);
		// The server takes only the last path segment as the script name, so "/dorreto/team" sets
		// nothing but the URL prefix the requests are sent under.
		db = AbstractForceFieldDatabase.create("127.0.0.1:" + server.getPort() + "/dorreto/team");
	}

	@AfterEach
	void stop() {
		server.stop();
	}

	@Test
	void uploadListComposeCollectAndRemove(@TempDir Path dir) throws Exception {
		File ppf = ForceFieldDatabaseTest.PPF;
		File ref = dir.resolve("paper.txt").toFile();
		Files.writeString(ref.toPath(), "The ethanol paper\n");
		// refID is the number the server assigns to the reference; passing it with the first
		// upload is what later lets the composed result name paper.txt.
		int refID = db.uploadReference(ref);
		// Version numbers are integers: 1000 and 1001 here, listed back as {1000, 1001}; the
		// returned id is reused below to add the second version to the same entry.
		int id = db.uploadForceField(0, 1000, refID, "ethanol", EquivalenceTable.readArray(EquivalenceTable.getFileNameFromPPF(ppf)),
				ForceField.readArray(ppf), ForceField.peekType(ppf));
		ArrayList<EquivalenceTableEntry> eqt = EquivalenceTable.readArray(EquivalenceTable.getFileNameFromPPF(ppf));
		// Row 3 is the HO row; after this edit its second column reads HO in version 1000 but HX
		// in version 1001.
		eqt.get(3).set(1, "HX");
		db.uploadForceField(id, 1001, 0, "ethanol", eqt, ForceField.readArray(ppf), ForceField.peekType(ppf));
		// each version keeps its own equivalence table
		assertEquals("HO", db.getEquivalenceTable(id, 1000, Arrays.asList("HO").iterator()).get(0).get(1));
		assertEquals("HX", db.getEquivalenceTable(id, 1001, Arrays.asList("HO").iterator()).get(0).get(1));

		assertArrayEquals(new String[] {"AMBER"}, db.getAvailableTypes());
		ArrayList<DatabaseEntry> entries = db.listForceFields("AMBER");
		assertEquals(1, entries.size());
		assertEquals("ethanol", entries.get(0).name);
		// lat is a millisecond timestamp; formatted as a yyyy-MM-dd date it must equal today, the
		// date the server stamps on a new entry.
		assertEquals(LocalDate.now().toString(), new SimpleDateFormat("yyyy-MM-dd").format(new Date(entries.get(0).lat)));
		assertArrayEquals(new int[] {1000, 1001}, db.listVersions(id));

		// Assign Parameters against the web database, asking for version 1.0
		entries.get(0).version = 1000;
		Hashtable<String, Object> data = new Hashtable<String, Object>();
		data.put("Database", db);
		data.put("SelectedForceField", entries.toArray(new DatabaseEntry[0]));
		data.put("Models", new File[] {AssignParametersTest.MODEL});
		// results[0] is the composed ForceField (31 items for this model), and results[1] is text
		// that names the uploaded reference file.
		Object[] results = CheckOutParameterPanel.composeParametersToFF(data);
		assertEquals(31, ((ForceField) results[0]).size());
		assertTrue(((String) results[1]).contains("paper.txt"), (String) results[1]);

		db.removeDatabase(new int[] {id});
		assertEquals(0, db.listForceFields("AMBER").size());
		// Once the id has been removed, a second removal must surface as an ErrorMessage rather
		// than pass silently.
		assertThrows(ErrorMessage.class, () -> db.removeDatabase(new int[] {id}));
	}
}
