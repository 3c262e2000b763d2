/*
 * Base for typing engines. Subclasses give one type string per atom index, and assign writes them
 * onto the matching atoms.
 */
package ff;

import mol.MolecularInterface;

public abstract class TypingEngine {
	public abstract String[] getTypes(MolecularInterface mol);

	public void assign(MolecularInterface mol) {
		String[] types = getTypes(mol);
		// Goes by the length of the types array, so it expects one entry per atom of mol.
		for (int i = 0; i < types.length; i++) {
			mol.getAtom(i).setType(types[i]);
		}
	}
}
