/*
 * Typing engine that gives every atom the type "?", no matter what its chemistry is.
 */
package ff;

import mol.MolecularInterface;

public class TypingBiology extends TypingEngine {
	public String[] getTypes(MolecularInterface mol) {
		String[] result = new String[mol.countAtoms()];

		for (int i = 0; i < result.length; i++) {
			result[i] = "?";
		}
		return result;
	}

	public static final TypingBiology singleton = new TypingBiology();
}
