/*
 * With the dff.root system property cleared, constructing a DirectForceFieldJob must throw
 * ErrorMessage, and TypingDFF must still type ethanol on its own. The finally block restores any
 * previous value, so tests run later in the same JVM see the property again.
 */
package job;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.junit.jupiter.api.Test;

import ff.TypingDFF;
import mol.MolecularModel;
import mol.io.DFFMsdReader;
import tool.ErrorMessage;

class DirectForceFieldJobTest {
	@Test
	void withoutAnEngineFailsAtOnceAndTypingUsesItsOwnRules() throws Exception {
		String root = System.clearProperty("dff.root");
		try {
			long start = System.currentTimeMillis();
			assertThrows(ErrorMessage.class, () -> new DirectForceFieldJob());
			MolecularModel mol = DFFMsdReader.singleton.read(new File("src/test/resources/ethanol.msd"));
			assertArrayEquals(new String[] {"c_4", "c_4", "o_2", "h_1", "h_1", "h_1", "h_1", "h_1", "h_1p"},
					TypingDFF.singleton.getTypes(mol));
			// Both steps together must finish within five seconds, so the constructor's failure
			// must come without a long wait.
			assertTrue(System.currentTimeMillis() - start < 5000);
		} finally {
			if (root != null) System.setProperty("dff.root", root);
		}
	}
}
